/*
 * Defines the forward-task contract: forwardTask takes a ForwardTaskParam and answers through
 * onSuccessForwardTask with a nullable task detail or onFail with a nullable message.
 */
package vn.cyretro.taskgov.ui.forwardtask

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.forwardtask.ForwardTaskParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface IForwardTaskContact {

    interface IForwardTaskView : IBaseView {
        fun onSuccessForwardTask(taskDetailEntity: TaskDetailEntity?)
        fun onFail(error: String?)
    }

    interface IForwardTaskPresenter : IBasePresenter {
        fun forwardTask(param: ForwardTaskParam)
    }
}
