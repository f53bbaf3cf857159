package vn.cyretro.taskgov.customview.calendar

/**
 * Same constants, in the same order, as ESelectDateType.
 */
enum class ESelectDateType2 {
    SINGLE_DATE, START_END_DATE, LIST_TASK_FILTER_CUSTOM_DATE, CALENDAR_DATE
}
