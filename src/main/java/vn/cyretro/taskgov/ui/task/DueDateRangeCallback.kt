/*
 * Applies a date range chosen in the calendar to a task, refreshes the task's due-date display
 * through the fragment, and then passes the task's id, dates and time flags to
 * ServiceBusiness.updateEndDate. The range is stored first, so the display and the update
 * parameter both see the new value.
 */
package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.UpdateEndDateParam

class DueDateRangeCallback(
    private val target: TaskDetailEntity?,
    private val fragment: TaskDetailFragment
) : (RangeDateTimeEntity?, ESelectDateType) -> Unit {
    override fun invoke(range: RangeDateTimeEntity?, eSelectDateType: ESelectDateType) {
        target?.timeRange = range
        // A single-date choice clears the start date before setupDueDateForTask runs.
        if (eSelectDateType == ESelectDateType.SINGLE_DATE) {
            target?.startDate = null
        }
        fragment.setupDueDateForTask(target)
        // Each time flag may hold a Boolean or the number 1, and either one counts as true; 0,
        // false or null is sent as false.
        ServiceBusiness.updateEndDate(
            UpdateEndDateParam(
                target?.taskID,
                target?.startDate,
                target?.endDate,
                target?.isSelectStartTime == true || target?.isSelectStartTime == 1,
                target?.isSelectEndTime == true || target?.isSelectEndTime == 1
            )
        )
    }
}
