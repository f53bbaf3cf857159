package vn.cyretro.taskgov.entity.calendar

/**
 * Param for get list calendar
 */
data class ListCalendarParam(
    var UserID: String? = null,
    var UserIDLeaders: String? = null,
    var FromDate: String? = null,
    var ToDate: String? = null,
    var PageIndex: Int? = 0,
    var PageSize: Int = 10
)
