/*
 * An empty class carrying no data; as it is not a data class, two instances never compare equal.
 */
package vn.cyretro.taskgov.events

class EventCalendarRefreshLayout
