package vn.cyretro.taskgov.events

// Event reload lại item trên lịch
class EventReloadCalendar
