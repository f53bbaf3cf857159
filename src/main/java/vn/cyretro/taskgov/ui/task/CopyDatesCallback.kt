/*
 * Copies the start date, end date and start-time flag from a saved task onto a target sub-task,
 * then asks the sub-task adapter to redraw that item. If the saved task is null, the three fields
 * are cleared. If the target is null, nothing is copied, but the adapter is still called.
 */
package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

class CopyDatesCallback(
    private val target: TaskDetailEntity?, private val fragment: TaskDetailFragment
) : (TaskDetailEntity?) -> Unit {
    override fun invoke(saved: TaskDetailEntity?) {
        target?.startDate = saved?.startDate
        target?.endDate = saved?.endDate
        target?.isSelectStartTime = saved?.isSelectStartTime
        fragment.subTaskAdapter.notifyItemChanged(target)
    }
}
