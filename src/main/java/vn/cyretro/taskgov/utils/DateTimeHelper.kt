/*
 * Each range getter copies a date into a new Calendar set to midnight with startOfDay, moves it to
 * the first day of the period, and hands it to rangeOf for the end. Each "last" getter takes the
 * start from its "this" counterpart and steps back one period, so a change to a "this" getter also
 * moves its "last" one. The week getters read the current clock, while the others use the date
 * they are given. Every call builds its own Calendar instances, so calls share no state.
 */
package vn.cyretro.taskgov.utils

import java.util.Calendar
import java.util.Date

/**
 * Date ranges of the list filters: [start of the first day, end of the last day]. Weeks start on
 * Monday.
 */
object DateTimeHelper {

    fun getThisWeek(): Array<Date> {
        val start = startOfDay(Calendar.getInstance().time)
        // Monday is day 2; Sunday (1) belongs to the week that began six days before.
        val shift = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7
        // For example, a Wednesday (4) gives (4 + 5) % 7 = 2, so the start moves back two days to
        // Monday.
        start.add(Calendar.DAY_OF_MONTH, -shift)
        return rangeOf(start, Calendar.DAY_OF_MONTH, 7)
    }

    fun getLastWeek(): Array<Date> {
        val start = startOfDay(getThisWeek()[0])
        // Calendar.add carries across month and year boundaries, so a week that starts on the 3rd
        // begins late in the month before.
        start.add(Calendar.DAY_OF_MONTH, -7)
        return rangeOf(start, Calendar.DAY_OF_MONTH, 7)
    }

    fun getThisMonth(date: Date): Array<Date> {
        val start = startOfDay(date)
        start.set(Calendar.DAY_OF_MONTH, 1)
        // For example, 15 Feb 2024 gives 1 Feb 00:00:00.000 to 29 Feb 23:59:59.999.
        return rangeOf(start, Calendar.MONTH, 1)
    }

    fun getLastMonth(date: Date): Array<Date> {
        val start = startOfDay(getThisMonth(date)[0])
        start.add(Calendar.MONTH, -1)
        return rangeOf(start, Calendar.MONTH, 1)
    }

    fun getThisQuarter(date: Date): Array<Date> {
        val start = startOfDay(date)
        start.set(Calendar.DAY_OF_MONTH, 1)
        // Months count from 0, so August (7) gives 7 / 3 * 3 = 6, which is July. The day is
        // already the 1st, a day that exists in every month.
        start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3)
        return rangeOf(start, Calendar.MONTH, 3)
    }

    fun getLastQuarter(date: Date): Array<Date> {
        val start = startOfDay(getThisQuarter(date)[0])
        // From a 1 January start this lands on 1 October of the year before.
        start.add(Calendar.MONTH, -3)
        return rangeOf(start, Calendar.MONTH, 3)
    }

    fun getThisYear(date: Date): Array<Date> {
        val start = startOfDay(date)
        start.set(Calendar.DAY_OF_YEAR, 1)
        return rangeOf(start, Calendar.YEAR, 1)
    }

    fun getLastYear(date: Date): Array<Date> {
        val start = startOfDay(getThisYear(date)[0])
        start.add(Calendar.YEAR, -1)
        return rangeOf(start, Calendar.YEAR, 1)
    }

    /**
     * True when both fall on the same calendar day.
     */
    fun isSameTime(first: Calendar, second: Calendar): Boolean {
        // The time of day is ignored, and each Calendar's own time zone decides its day.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }

    private fun startOfDay(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    // From start to one millisecond before start + amount of field.
    private fun rangeOf(start: Calendar, field: Int, amount: Int): Array<Date> {
        // The clone keeps start at the beginning of the period. If end shared it, both returned
        // dates would be the end.
        val end = start.clone() as Calendar
        end.add(field, amount)
        end.add(Calendar.MILLISECOND, -1)
        return arrayOf(start.time, end.time)
    }
}
