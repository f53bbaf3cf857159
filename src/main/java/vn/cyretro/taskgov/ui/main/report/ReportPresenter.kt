/*
 * Fetches report data for the report screen by passing the API call to the model's async helper
 * with a callback that drives the view. The loading dialog is shown at start only when requested
 * and is hidden on success, failure and finish. Success passes on the response's pageData list,
 * and failure passes on its error text.
 */
package vn.cyretro.taskgov.ui.main.report

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.report.DataReportEntity
import vn.cyretro.taskgov.entity.report.ReportParam
import vn.cyretro.taskgov.utils.GovCommon

class ReportPresenter(view: IReportContact.IReportView, disposable: CompositeDisposable) : BasePresenter<IReportContact.IReportView, BaseModel>(view, disposable),
    IReportContact.IReportPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun reportTask(param: ReportParam,isShowLoading: Boolean) {
        try {
            // The safe call on model means no request is made and no callback runs while model is
            // null.
            model?.async(this,apiService.reportTask(param),object : ICallbackResponse<DataReportEntity>{
                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    super.onStart()
                    if(isShowLoading) view.showDialogLoading()
                }

                override fun onFail(error: String?) {
                    // Each ending callback hides the dialog itself rather than relying on onFinish
                    // alone.
                    view.hideDialogLoading()
                    view.onError(error)
                }

                override fun onSuccess(response: DataReportEntity?) {
                    view.hideDialogLoading()
                    // A null response reaches the view as null, not as an empty list.
                    view.onSuccessReport(response?.pageData)
                }
            })
        }catch (e: Exception){
            GovCommon.handleException(e)
        }
    }
}
