/*
 * Sends a forward-task request and relays its progress to the view. forwardTask passes the request
 * from apiService.forwardTask to the model's async call with a callback. The callback shows the
 * loading dialog on start and hides it on finish, failure or success.
 */
package vn.cyretro.taskgov.ui.forwardtask

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.forwardtask.ForwardTaskParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

class ForwardTaskPresenter(view: IForwardTaskContact.IForwardTaskView, disposable: CompositeDisposable) :
    BasePresenter<IForwardTaskContact.IForwardTaskView, BaseModel>(view, disposable),
    IForwardTaskContact.IForwardTaskPresenter {
    /**
     * forwardTask reaches this model through the nullable model property, so no request is sent
     * while model is null.
     */
    override fun createModel() = BaseModel()
    override fun forwardTask(param: ForwardTaskParam) {
        try {
            model?.async(this,
                apiService.forwardTask(param),
                object : ICallbackResponse<TaskDetailEntity?> {
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    // The dialog is also hidden in onFinish, so hideDialogLoading may run more
                    // than once per request.
                    override fun onFail(error: String?) {
                        view.onFail(error)
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: TaskDetailEntity?) {
                        view.hideDialogLoading()
                        view.onSuccessForwardTask(response)
                    }

                })
        } catch (e: Exception) {
            // Only exceptions thrown while building or handing off the request arrive here, and
            // the view gets no onFail for them.
            GovCommon.handleException(e)
        }
    }


}
