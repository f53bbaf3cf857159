/*
 * Loads a report's task details and a single user record for the detail report screen, sending
 * both requests through the model's async helper. getDetailReport shows a loading dialog only on
 * request and hides it in every callback and in its catch block. It forwards either the response's
 * pageData list or the error text to the view. getUserById forwards only successful lookups.
 */
package vn.cyretro.taskgov.ui.main.report.detailreport

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseListResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.report.detailreport.DetailReportParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

class DetailReportPresenter(view: IDetailReportContact.IDetailReportView, disposable: CompositeDisposable) : BasePresenter<IDetailReportContact.IDetailReportView, BaseModel>(
    view,
    disposable
), IDetailReportContact.IDetailReportPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getDetailReport(param: DetailReportParam, isShowLoading: Boolean) {
        try {
            model?.async(this,apiService.getReportDetail(param),object :ICallbackResponse<BaseListResponse<TaskDetailEntity>>{
                override fun onFinish() {
                    // The dialog is hidden before super.onFinish runs, the opposite order to
                    // onStart, where super runs first.
                    view.hideDialogLoading()
                    super.onFinish()
                }

                override fun onStart() {
                    super.onStart()
                    if(isShowLoading) view.showDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onFail(error)
                }

                override fun onSuccess(response: BaseListResponse<TaskDetailEntity>?) {
                    view.hideDialogLoading()
                    view.onSuccessDetailReport(response?.pageData)
                }
            })
        }catch (e:Exception){
            // The dialog is hidden here too in case it was already shown before the exception.
            view.hideDialogLoading()
            GovCommon.handleException(e)
        }
    }

    override fun getUserById(userId: String?) {
        try {
            model?.async(this,apiService.getUserById(userId),object : ICallbackResponse<User>{
                // The empty body means a failed user lookup never reaches the view.
                override fun onFail(error: String?) {

                }

                override fun onSuccess(response: User?) {
                    // A null user is passed through unchanged.
                    view.onSuccessUser(response)
                }

            })
        }catch (e: Exception){
            GovCommon.handleException(e)
        }
    }
}
