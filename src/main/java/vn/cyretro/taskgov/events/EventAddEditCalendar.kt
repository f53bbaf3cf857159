/*
 * Holds one nullable CalendarEntity that can be reassigned, so receivers must handle null.
 */
package vn.cyretro.taskgov.events

import vn.cyretro.taskgov.entity.calendar.CalendarEntity

class EventAddEditCalendar(var entity: CalendarEntity?)
