/*
 * Holds the optional text that a calendar list header row displays.
 */
package vn.cyretro.taskgov.ui.main.calendar.binder.header

data class HeaderObject(var headerName: String? = null)
