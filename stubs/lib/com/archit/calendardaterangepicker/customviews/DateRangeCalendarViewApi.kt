// Stand-in for the unserved library archit calendardaterangepicker (DateRangeCalendarViewApi):
// only the members this app calls.
package com.archit.calendardaterangepicker.customviews

import java.util.Calendar

interface DateRangeCalendarViewApi {
    interface CalendarListener {
        fun onFirstDateSelected(startDate: Calendar)

        fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)
    }

    fun setCalendarListener(calendarListener: CalendarListener)

    /** Highlights the dates from [startDate] to [endDate] (only [startDate] when [endDate] is null). */
    fun setSelectedDateRange(startDate: Calendar?, endDate: Calendar?)

    /** Shows the month of [calendar]. */
    fun setCurrentMonth(calendar: Calendar)
}
