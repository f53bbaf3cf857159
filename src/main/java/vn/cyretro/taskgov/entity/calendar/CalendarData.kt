/*
 * Holds a page list of CalendarEntity and a Total count, both null until set.
 */
package vn.cyretro.taskgov.entity.calendar

import java.util.ArrayList

class CalendarData {
    var PageData: ArrayList<CalendarEntity>? = null
    var Total: Int? = null

}
