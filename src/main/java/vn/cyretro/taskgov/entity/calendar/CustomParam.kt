package vn.cyretro.taskgov.entity.calendar

/**
 * Custom param for get calendar
 */
data class CustomParam(
    var FromDate: String? = null,
    var ToDate: String? = null,
)
