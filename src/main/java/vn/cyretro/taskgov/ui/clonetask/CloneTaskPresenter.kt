/*
 * Sends a clone-task request on behalf of the view and turns the reply into calls on that view.
 * cloneTask shows a loading dialog, runs the API call on the IO scheduler and delivers results on
 * the Android main thread. A successful response passes its task, which may be null, to the view.
 * A failed response or a stream error becomes an error toast, chosen by subCode where one is
 * given.
 */
package vn.cyretro.taskgov.ui.clonetask

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.clonetask.CloneTaskParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

class CloneTaskPresenter(
    view: ICloneTaskContact.ICloneTaskView,
    disposable: CompositeDisposable
) : BasePresenter<ICloneTaskContact.ICloneTaskView, BaseModel>(
    view,
    disposable
),
    ICloneTaskContact.ICloneTaskPresenter {

    override fun cloneTask(param: CloneTaskParam) {
        // Only exceptions thrown while building or subscribing to the call are caught here; errors
        // raised inside the stream go to onError instead.
        try {
            view.showDialogLoading()
            apiService.cloneTask(param).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object :
                    Observer<BaseAppResponse<TaskDetailEntity>> {
                    override fun onComplete() {
                        view.hideDialogLoading()
                    }

                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        view.showToastError(mContext.getString(R.string.ApplicationError))
                    }

                    override fun onNext(t: BaseAppResponse<TaskDetailEntity>) {
                        // The loading dialog is hidden on each of onNext, onComplete and onError,
                        // so it closes however the stream ends.
                        view.hideDialogLoading()
                        if (t.success) {
                            view.onSuccessCloneTaskParam(t.data)
                        } else {
                            // Only subCode 1 and 2 have their own messages. For example, subCode 2
                            // shows clone_task_sub_code_2, while 3 falls through to the generic
                            // ApplicationError text.
                            when (t.subCode) {
                                1 -> {
                                    view.showToastError(mContext.getString(R.string.clone_task_sub_code_1))
                                }
                                2 -> {
                                    view.showToastError(mContext.getString(R.string.clone_task_sub_code_2))
                                }
                                else -> {
                                    view.showToastError(mContext.getString(R.string.ApplicationError))
                                }
                            }
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registering the subscription in the shared composite lets it be disposed
                        // together with the presenter's other subscriptions.
                        compositeDisposable.add(d)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
