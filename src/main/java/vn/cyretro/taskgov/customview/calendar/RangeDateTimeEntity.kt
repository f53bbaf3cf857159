/*
 * Holds a date range with optional start and end times. buildDateWithHour writes those times into
 * the two Calendar objects in place. For each end, the isSelect flag decides the outcome: either
 * the chosen time is applied, or the day is widened to its first or last second.
 */
package vn.cyretro.taskgov.customview.calendar

import java.util.Calendar

class RangeDateTimeEntity(
    var startDate: Calendar? = null,
    var endDate: Calendar? = null,
    var startHour: Int? = null,
    var startMinutes: Int? = null,
    var endHour: Int? = null,
    var endMinutes: Int? = null,
    var isChooseFrom: Boolean = false
) {
    fun buildDateWithHour() {
        // Minutes are only applied inside the hour's let, so a null hour leaves startMinutes
        // unused. An out-of-range hour such as 24 is skipped, but valid minutes are still written.
        if (isSelectStartHour) {
            //set startDate
            startHour?.let {
                if (startHour != null && startHour in 0..23) {
                    startDate?.set(Calendar.HOUR_OF_DAY, it)
                }
                startMinutes?.let {
                    if (startMinutes != null && startMinutes in 0..59) {
                        startDate?.set(Calendar.MINUTE, it)
                    }
                }
            }
        } else {
            // With no start time, the start is set to 00:00:00.000 so the range covers the whole
            // first day.
            startDate?.set(Calendar.HOUR_OF_DAY, 0)
            startDate?.set(Calendar.MINUTE, 0)
            startDate?.set(Calendar.SECOND, 0)
            startDate?.set(Calendar.MILLISECOND, 0)
        }
        if (isSelectEndHour) {
            endHour?.let {
                if (endHour != null && endHour in 0..23) {
                    endDate?.set(Calendar.HOUR_OF_DAY, it)
                }
                endMinutes?.let {
                    if (endMinutes != null && endMinutes in 0..59) {
                        endDate?.set(Calendar.MINUTE, it)
                    }
                }
            }
        } else {
            // With no end time, the end is set to 23:59:59.000 so the whole last day is included.
            endDate?.set(Calendar.HOUR_OF_DAY, 23)
            endDate?.set(Calendar.MINUTE, 59)
            endDate?.set(Calendar.SECOND, 59)
            endDate?.set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * An hour only counts as selected when there is also a date to write it into.
     */
    val isSelectEndHour: Boolean
        get() = endHour != null && endDate != null

    val isSelectStartHour: Boolean
        get() = startHour != null && startDate != null
}
