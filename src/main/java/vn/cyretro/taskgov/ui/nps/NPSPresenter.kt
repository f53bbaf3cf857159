/*
 * Fetches a survey link and reports a cancel count through BaseModel.async, passing apiService
 * calls with anonymous ICallbackResponse handlers. getLinkNPS hands a usable link to the view
 * through getLinkNPSSuccess and sends every other outcome to view.onError. updateCancelNPS sends
 * its request and leaves all three callbacks without effect beyond the inherited onError.
 * Exceptions thrown while the call is being set up go to GovCommon.handleException instead of the
 * view.
 */
package vn.cyretro.taskgov.ui.nps

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.task.param.CancelCountSurveyParam
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam
import vn.cyretro.taskgov.utils.GovCommon

class NPSPresenter (view: INPSurvey.INPSView, disposable: CompositeDisposable): BasePresenter<INPSurvey.INPSView, BaseModel>(view, disposable),
    INPSurvey.INPSPresenter {
    override fun createModel(): BaseModel {
       return BaseModel()
    }

    override fun getLinkNPS(param: GetLinkSurveyParam) {
        try {
            // Because of the safe call, a null model skips the request:
            // apiService.getLinkSurvey(param) is not even evaluated, and the view gets no
            // callback.
            model?.async(this,apiService.getLinkSurvey(param) , object : ICallbackResponse<String>{
                override fun onSuccess(response: String?) {
                    // A null or empty body counts as failure, so "" reaches view.onError and only
                    // a non-empty link reaches the view.
                    if(response != null && response!!.isNotEmpty()){
                        view.getLinkNPSSuccess(response)
                    }else{
                        view.onError()

                    }

                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    view.onError()
                }

                override fun onFail(error: String?) {
                    view.onError()
                }

            } )
        }catch (e:Exception){
            GovCommon.handleException(e)
        }

    }

    override fun updateCancelNPS(param: CancelCountSurveyParam) {
        try {
            // None of these handlers touch the view, so the screen is never told whether the
            // cancel count was saved.
            model?.async(this,apiService.updateCancelCount(param) , object : ICallbackResponse<Any>{
                override fun onSuccess(response: Any?) {

                }

                override fun onError(e: Throwable) {
                    super.onError(e)

                }

                override fun onFail(error: String?) {
                }

            } )
        }catch (e:Exception){
            GovCommon.handleException(e)
        }

    }

}
