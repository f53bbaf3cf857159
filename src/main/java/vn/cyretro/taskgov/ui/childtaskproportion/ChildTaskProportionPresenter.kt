/*
 * Connects the weight screen to the API. Each method starts a request through BaseModel.async with
 * a callback that reports back to the view. Every callback reaches the view through getView()?.,
 * so it does nothing once no view is returned. Both the failure and success callbacks hide the
 * loading dialog that the fragment shows.
 */
package vn.cyretro.taskgov.ui.childtaskproportion

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.SaveTaskWeightParam
import vn.cyretro.taskgov.utils.GovCommon

class ChildTaskProportionPresenter(
    view: IChildTaskProportionContract.IChildTaskProportionView,
    disposable: CompositeDisposable
) : BasePresenter<IChildTaskProportionContract.IChildTaskProportionView, BaseModel>(view, disposable),
    IChildTaskProportionContract.IChildTaskProportionPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * A null or empty response never reaches the view, so the fragment keeps its lists unchanged.
     * The loading dialog may be hidden from both onSuccess and onFinish.
     */
    override fun getListChildTask(parentId: Int) {
        try {
            getModel()?.async(
                this,
                getApiService().getTaskChild(parentId),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {

                    override fun onFinish() {
                        getView()?.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        getView()?.hideDialogLoading()
                    }

                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        if (!response.isNullOrEmpty()) {
                            getView()?.onGetChildTaskSuccess(response)
                        }
                        getView()?.hideDialogLoading()
                    }
                })
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The response body is ignored. Only onSuccess closes the screen; on failure the dialog hides,
     * the error text is dropped and the user stays on the screen.
     */
    override fun saveTaskWeight(body: SaveTaskWeightParam) {
        try {
            getModel()?.async(
                this,
                getApiService().saveTaskWeight(body),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        getView()?.hideDialogLoading()
                        getView()?.onSaveTaskWeightSuccess()
                    }

                    override fun onFail(error: String?) {
                        getView()?.hideDialogLoading()
                    }
                })
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

}
