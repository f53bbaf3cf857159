/*
 * Plain holder for one calendar schedule entry, shown as one row of the calendar list; every field
 * is nullable and mutable, defaulting to null.
 */
package vn.cyretro.taskgov.ui.main.calendar.binder.child

data class ContentCalendarObject(
    var scheduleID: Int? = null,
    var fromDate: String? = null,
    var toDate: String? = null,
    var scheduleName: String? = null,
    var fullName: String? = null,
    var userID: String? = null,
    var location: String? = null,
    var startTime: String? = null,
    var editVersion: String? = null,
    var combination: String? = null,
    var jobTitleName: String? = null,
    var state: Int? = null
)
