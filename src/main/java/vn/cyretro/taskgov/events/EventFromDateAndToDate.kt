/*
 * A data class holding two optional date strings, both null by default; equality compares both.
 */
package vn.cyretro.taskgov.events

data class EventFromDateAndToDate(var fromDate: String? = null,
                                  var toDate: String? = null)
