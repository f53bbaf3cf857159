/*
 * Defines the contract for adding a task. The presenter saves a task with optional files, and the
 * view is told when saving ends, receiving the created task or null plus an optional error
 * message.
 */
package vn.cyretro.taskgov.ui.main.add

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface IAddTaskContract {

    interface IAddTaskView : IBaseView {
        fun createTaskDone(taskItem: TaskDetailEntity?, error: String? = null)

    }

    interface IAddTaskPresenter : IBasePresenter {
        fun saveTask(taskItemLocal: TaskDetailEntity, files: ArrayList<FileModel>?)

    }
}
