package vn.cyretro.taskgov.entity.calendar

/**
 * Quick search in list calendar
 */
data class QuickSearch(
    var SearchValue: String? = ""
)
