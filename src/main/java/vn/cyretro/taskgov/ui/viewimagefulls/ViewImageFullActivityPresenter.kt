/*
 * Presents the full-image activity view. It requests a file token from the API and passes a
 * successful response to the view's onSuccessTokenFile. The call runs through the model's async
 * helper, which receives this presenter and the callback.
 */
package vn.cyretro.taskgov.ui.viewimagefulls

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.utils.GovCommon

class ViewImageFullActivityPresenter(view: IViewImageFullContract.IViewImageFullView, disposable: CompositeDisposable) :
    BasePresenter<IViewImageFullContract.IViewImageFullView, BaseModel>(
        view, disposable
    ),
    IViewImageFullContract.IViewImageFullPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun tokenFile(fileID: String?) {
        try {
            // A null fileID is sent as an empty string, so the API request is still built and
            // sent.
            model?.async(this, apiService.tokenFile(fileID
                    ?: ""), object : ICallbackResponse<String> {
                override fun onFail(error: String?) {
                }

                override fun onSuccess(response: String?) {
                    view.onSuccessTokenFile(response)
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
