/*
 * Shows a loading dialog, asks the model to save the task and hides the dialog when the model
 * reports completion; the model is built from the inherited apiService and compositeDisposable.
 */
package vn.cyretro.taskgov.ui.main.add.taskinfo

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * TaskInfoPresenter
 */
class TaskInfoPresenter(view: ITaskInfo.ITaskInfoView, disposable: CompositeDisposable) :
    BasePresenter<ITaskInfo.ITaskInfoView, TaskInfoModel>(view, disposable), ITaskInfo.ITaskInfoPresenter {

    /**
     * Lưu tạm mục tin công việc
     */
    override fun saveTaskExcerpt(taskItemLocal: TaskDetailEntity) {
        view.showDialogLoading()
        // model is nullable, so when it is null nothing is saved and the dialog stays shown.
        model?.saveTaskExcerpt(taskItemLocal, {
            // The save result is ignored.
            view.hideDialogLoading()
        }, { taskItem, error ->

        })
    }

    override fun createModel(): TaskInfoModel {
        return TaskInfoModel(apiService, compositeDisposable)
    }

}
