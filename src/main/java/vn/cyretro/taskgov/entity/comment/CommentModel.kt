/*
 * Loads users available for mention through the API service from ServiceRetrofit and reports them
 * to an optional callback. getMentionUsers passes the caller's CompositeDisposable, the
 * getActiveUsers call and a response handler to the inherited async helper. Success forwards the
 * response's page data and failure forwards null. Exceptions thrown while starting the call go to
 * GovCommon.handleException rather than to the caller.
 */
package vn.cyretro.taskgov.entity.comment

import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseListResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.service.IApiService
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon

class CommentModel : BaseModel() {

    private var apiService: IApiService = ServiceRetrofit.newInstance()

    fun getMentionUsers(
        compositeDisposable: CompositeDisposable,
        request: ParamGetMentionUser,
        complete: ((list: ArrayList<EmployeeEntity>?) -> Unit)? = null
    ) {
        try {
            async(
                compositeDisposable,
                apiService.getActiveUsers(request),
                object : ICallbackResponse<BaseListResponse<EmployeeEntity>> {
                    override fun onSuccess(response: BaseListResponse<EmployeeEntity>?) {
                        // A null response also reaches the callback as null.
                        complete?.invoke(response?.pageData)
                    }

                    override fun onFail(error: String?) {
                        complete?.invoke(null)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
