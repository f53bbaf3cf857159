package vn.cyretro.taskgov.entity.calendar

/**
 * Entity calendar get in internet
 */
data class ListCalendarEntity(
    var ScheduleID: Int? = null,
    var StartDate: String? = null,
    var FromDate: String? = null,
    var ToDate: String? = null,
    var ScheduleName: String? = null,
    var Content: String? = null,
    var FullName: String? = null,
    var UserID: String? = null,
    var Location: String? = null,
    var StartTime: String? = null,
    var EditVersion: String? = null,
    var JobTitleName: String? = null,
    var Address: String? = null,

    var Combination: String? = null,

    var isAddItem : Boolean = false
)
