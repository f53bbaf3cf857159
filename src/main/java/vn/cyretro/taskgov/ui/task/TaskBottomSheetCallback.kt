/*
 * Bottom sheet result listener: success reloads the task detail with getTaskDetail(true), whatever
 * the payload is, and failure shows the message as an error toast.
 */
package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.base.ICallbackResponse

class TaskBottomSheetCallback(private val fragment: TaskDetailFragment) :
    ICallbackResponse<Any> {
    override fun onSuccess(any: Any?) {
        fragment.getTaskDetail(true)
    }

    override fun onFail(message: String?) {
        fragment.showToastError(message)
    }
}
