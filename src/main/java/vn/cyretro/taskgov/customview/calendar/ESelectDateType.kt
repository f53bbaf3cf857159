/*
 * Four selection modes, kept as plain constants for callers to branch on.
 */
package vn.cyretro.taskgov.customview.calendar

/**
 * Selection modes.
 */
enum class ESelectDateType {
    SINGLE_DATE, START_END_DATE, LIST_TASK_FILTER_CUSTOM_DATE, CALENDAR_DATE
}
