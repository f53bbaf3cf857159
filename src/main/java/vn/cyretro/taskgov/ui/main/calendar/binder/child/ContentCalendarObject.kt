package vn.cyretro.taskgov.ui.main.calendar.binder.child

/**
 * Every field is nullable and defaults to null, so partially filled records still construct.
 */
data class ContentCalendarObject(
    var ScheduleID: Int? = null,
    var FromDate: String? = null,
    var ToDate: String? = null,
    var ScheduleName: String? = null,
    var FullName: String? = null,
    var UserID: String? = null,
    var Location: String? = null,
    var StartTime: String? = null,
    var EditVersion: String? = null,
    var Combination: String? = null,
    var JobTitleName: String? = null,
    var State: Int? = null
)
