/*
 * Groups a list of calendar entries under two date strings, all nullable.
 */
package vn.cyretro.taskgov.entity.calendar

data class CalendarByUserIDEntity(
    var startDate: String? = null,
    var startDate2: String? = null,
    var entity: List<ListCalendarEntity>? = null
)
