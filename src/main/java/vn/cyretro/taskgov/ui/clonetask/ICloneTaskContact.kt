/*
 * Contract between the clone-task screen and its presenter. The presenter's cloneTask takes a
 * CloneTaskParam, and the view gets back either the cloned task, possibly null, or an error
 * string.
 */
package vn.cyretro.taskgov.ui.clonetask

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.clonetask.CloneTaskParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface ICloneTaskContact {
    interface ICloneTaskView : IBaseView {
        /**
         * on success clone task param
         */
        fun onSuccessCloneTaskParam(taskDetailEntity: TaskDetailEntity?)

        /**
         * on fail
         */
        fun onFail(error: String?)
    }

    interface ICloneTaskPresenter : IBasePresenter {
        /**
         * clone task
         */
        fun cloneTask(param: CloneTaskParam)
    }
}
