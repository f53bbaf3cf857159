/*
 * Declares the view and presenter contract for the task-info dialog, whose presenter saves a
 * TaskDetailEntity excerpt.
 */
package vn.cyretro.taskgov.ui.main.add.taskinfo

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface ITaskInfo {
    interface ITaskInfoView : IBaseView
    interface ITaskInfoPresenter : IBasePresenter{
        fun saveTaskExcerpt(taskItemLocal: TaskDetailEntity)
    }
}
