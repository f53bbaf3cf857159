/*
 * Converts between date text in several fixed patterns and Date, Calendar or Joda DateTime values,
 * and builds relative labels and filter ranges for display. Every member sits in the companion
 * object and shares no state: each call makes its own Calendar and SimpleDateFormat, and the Joda
 * ISO parser is used where input must be ISO-8601. Parsing goes through getDateFromString or
 * convertStringToCalendar and formatting through convertDateToString or convertServerTime. The
 * label methods combine both with elapsed-time arithmetic on the millisecond constants.
 * getTimeFilterByEnum turns a filter choice into a start and end Calendar, widened to whole days
 * by the two reset helpers, and hands them to a callback.
 */
package vn.cyretro.taskgov.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.enums.TimeFilterEnum

class DateTimeUtil {
    /**
     * Creating a new SimpleDateFormat in each call avoids sharing that class, which is not
     * thread-safe, across callers.
     */
    companion object{
        const val DATE_TIME_PATTERN = "dd/MM/yyyy hh:mm a"
        const val DATE_TIME_PATTERN_24 = "dd/MM HH:mm"
        const val SERVER_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
        const val SERVER_DATE_TIME_PATTERN_12H = "yyyy-MM-dd hh:mm:ss aa"
        const val SERVER_DATE_TIME_PATTERN_2 = "yyyy-MM-dd HH:mm:ss.SSS"
        const val SERVER_DATE_TIME_PATTERN_NO_SSS = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
        const val FORMAT_DEFAULT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
        const val TIME_12_PATTERN = "hh:mm aa"
        const val TIME_24_PATTERN = "HH:mm"
        const val PATTERN_DAY_MONTH_YEAR_HOUR_MINUTE = "dd/MM/yyyy HH:mm"
        const val DAY_MONTH_YEAR_FORMAT = "dd/MM/yyyy"
        const val YEAR_MONTH_DAY_PATTERN = "yyyy-MM-dd"
        const val DAY_FORMAT = "dd"
        const val ONLY_MONTH_PATTERN = "MM"
        const val ONLY_YEAR_PATTERN = "yyyy"
        val DAY_IN_WEEK = "EEEE"
        const val MONTH_YEAR_FORMAT = "EEEE, dd MMMM, yyyy"
        const val FORMAT_DD_MM = "dd/MM"
        const val FORMAT_FILTER_DASH_BROAD = "yyyy-MM-dd'T'HH:mm:ss"
        const val MONTH_YEAR = "MM/yyyy"
        const val DAY_MONTH = "dd/MM"

        const val IMAGE_DATE_FORMAT = "yyyyMMdd"

        /**
         * Millisecond sizes are Int; mixed with a Long difference they produce Long arithmetic,
         * and one day is 86,400,000.
         */
        const val SECOND_TIME_MILIS = 1000
        const val MINUTE_TIME_MILIS = 60 * 1000
        const val HOUR_TIME_MILIS = 60 * 60 * 1000

        //a day = 24 hour
        const val DATE_TIME_MILIS = 24 * 60 * 60 * 1000

        fun getCurrentCalendar(): Calendar {
            return Calendar.getInstance()
        }
        /*convertDateTimeToDefaultFormat: convert ve kieu mac dinh folder formatApi*/
        fun convertDateTimeToDefaultFormat(date: String): String? {
            // Parses with the server pattern and formats the result again with the same pattern
            // and English locale. Text that does not parse from its start is logged and gives
            // null.
            val simpleDateFormat = SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH)
            val parsedDate: Date
            return try {
                parsedDate = simpleDateFormat.parse(date)
                val millis = parsedDate.getTime()
                SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH).format(parsedDate)

            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }

        }

        /*convertDateTimeToDefaultFormatWithoutHour: convert ve kieu mac dinh folder formatApi*/
        fun convertDateTimeToDefaultFormatWithoutHour(date: String): String? {
            // Takes the same steps as convertDateTimeToDefaultFormat, time included, and returns
            // null after logging a ParseException.
            val simpleDateFormat = SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH)
            val parsedDate: Date
            return try {
                parsedDate = simpleDateFormat.parse(date)
                val millis = parsedDate.getTime()
                SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH).format(parsedDate)

            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }

        }

        /**
         * Get first date of month
         *
         * @param m: month
         * @param y: year
         */
        fun getFirstDateOfMonth(m: Int, y: Int, format: String = FORMAT_DEFAULT): String {
            // m is 1-based while Calendar.MONTH is 0-based, so m = 3 selects index 2, March. The
            // time of day stays the current one, and the pattern is applied in the default locale.
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = y
            calendar[Calendar.MONTH] = m - 1
            calendar[Calendar.DAY_OF_MONTH] = 1
            val firstDateOfMonth = calendar.time
            return SimpleDateFormat(format).format(firstDateOfMonth)
        }

        /**
         * Get last date of month
         *
         * @param m: month
         * @param y: year
         */
        fun getLastDateOfMonth(m: Int, y: Int, format: String = FORMAT_DEFAULT): String {
            // Uses the same 1-based month as getFirstDateOfMonth, and the time of day also stays
            // the current one.
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = y
            // Day 1 is set before the month so that getActualMaximum, which resolves the fields,
            // never sees a day such as 31 rolled into the next month. For m = 2 in a leap year it
            // yields 29.
            calendar[Calendar.DAY_OF_MONTH] = 1
            calendar[Calendar.MONTH] = m - 1
            val lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            calendar[Calendar.DAY_OF_MONTH] = lastDate
            val lastDateOfMonth = calendar.time
            return SimpleDateFormat(format).format(lastDateOfMonth)
        }

        /**
         * Returns the length of the current month, such as 30 for a 30-day month.
         */
        fun getLastDayOfMonth(): Int {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        @SuppressLint("SimpleDateFormat")
        fun getDateFromString(dateTime: String?, format: String = SERVER_DATE_TIME_PATTERN): Date? {
            // Null input and text that fails to parse both give null. The device locale is used,
            // so month names and markers in the text must match it.
            if(dateTime==null) return null
            val formatter: DateFormat = SimpleDateFormat(format, Locale.getDefault())
            var date: Date? = null
            try {
                date = formatter.parse(dateTime)
            } catch (e: ParseException) {
                // unparseable input: null is returned
            }
            return date
        }

        /**
         * A null time gives null through convertStringToCalendar and convertDateToString, while a
         * thrown exception leaves the initial empty string, so callers can get two different empty
         * results.
         */
        fun getTimeFormatFromString(time: String?, displayFormat: String = FORMAT_DEFAULT): String? {
            var result: String? = ""
            try {
                val calender: Calendar? = convertStringToCalendar(time)
                result = convertDateToString(date = calender?.time, format = displayFormat)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            return result
        }

        @SuppressLint("SimpleDateFormat")
        fun getDateTimeString(date: Date, dateFormat: SimpleDateFormat): String {
            return dateFormat.format(date)
        }


        /**
         * A null date gives null; otherwise the date is formatted in the device locale.
         */
        fun convertDateToString(date: Date?, format: String = FORMAT_DEFAULT): String? {
            if (date == null)
                return null
            val dateFormat = SimpleDateFormat(format, Locale.getDefault())
            return Companion.getDateTimeString(date, dateFormat)
        }

        /**
         * Unlike convertDateToString, a null date gives an empty string rather than null.
         */
        fun convertServerTime(dateTime: Date?, convertPattern: String = SERVER_DATE_TIME_PATTERN): String {
            if (dateTime == null)
                return ""
            val displayFormat = SimpleDateFormat(convertPattern, Locale.getDefault())
            return displayFormat.format(dateTime)
        }

        fun convertDateTime(
            fromDate: String,
            dateFormat: String = SERVER_DATE_TIME_PATTERN
        ): String {
            val calendar = Calendar.getInstance()
            // The one-argument call picks the Joda overload that returns DateTime, because Kotlin
            // prefers the candidate needing no default arguments. fromDate must therefore be
            // ISO-8601 text, and its instant is copied into a Calendar before formatting.
            calendar.timeInMillis = getDateFromString(fromDate).millis
            return convertServerTime(calendar.time, dateFormat)
        }

        /**
         * Joda's ISO parser accepts date-only and date-time forms and converts them to the device
         * zone. It throws IllegalArgumentException on text it rejects instead of returning null.
         */
        fun getDateFromString(dateTime: String?): DateTime {
            return ISODateTimeFormat.dateTimeParser()
                .withZone(DateTimeZone.getDefault())
                .parseDateTime(dateTime)
        }



        fun getTextHourFormat(hour: Int?, minutes: Int?): String {
            // A null hour or minute counts as 0, and values below 10 get a leading zero, so (7, 5)
            // gives 07:05 and (14, null) gives 14:00.
            val hourText = if ((hour?:0) < 10) "0${(hour?:0)}" else (hour?:0).toString()
            val minutesText = if ((minutes?:0) < 10) "0${(minutes?:0)}" else (minutes?:0).toString()
            return "$hourText:$minutesText"
        }

        @SuppressLint("SimpleDateFormat")
        fun convertStringToDate(
            source: String,
            locale: Locale? = null,
            format: String = SERVER_DATE_TIME_PATTERN
        ): Date? {
            // A null locale falls back to English. Any exception, parse failures included, goes to
            // GovCommon.handleException, and the method returns null.
            return try {
                val dateFormat =
                    if (locale != null) SimpleDateFormat(format, locale) else SimpleDateFormat(
                        format,
                        Locale.ENGLISH
                    )
                // A blank source is not an error: it yields the current moment.
                val date = if (!source.isBlank()) dateFormat.parse(source) else Calendar.getInstance().time
                date
            } catch (e: Exception) {
                GovCommon.handleException(e)
                null
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun convertStringToCalendar(time: String?): Calendar? {
            if (time == null) return null
            // Patterns are tried longest first: with milliseconds, then without, then date only.
            // DateFormat.parse need not consume the whole text, so the date-only pattern would
            // also accept the start of a full timestamp and drop its time; keeping it last avoids
            // that. If all three fail, null is returned.
            val dateTime = getDateFromString(
                time,
                SERVER_DATE_TIME_PATTERN
            ) ?: (getDateFromString(time, SERVER_DATE_TIME_PATTERN_NO_SSS)
                ?: (getDateFromString(time, YEAR_MONTH_DAY_PATTERN) ?: return null))

            val calendar = Calendar.getInstance()
            calendar.time = dateTime
            return calendar
        }

        fun getTimeDisplay(context: Context, date: Date, isShowHour: Boolean): String {
            // The plain date is computed first, so it stays the result if anything later throws.
            var result = convertDateToString(date = date, format = DAY_MONTH_YEAR_FORMAT).orEmpty()
            try {
                val calendar = Calendar.getInstance()
                calendar.time = date
                val now = Calendar.getInstance()
                result = when {
                    // DateTimeHelper.isSameTime is defined elsewhere. When it reports a match with
                    // now, the today string wins over every other case.
                    DateTimeHelper.isSameTime(calendar, now) -> {
                        context.getString(R.string.today)
                    }
                    calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) && calendar.get(
                        Calendar.YEAR
                    ) == now.get(Calendar.YEAR) -> {
                        // Tomorrow and yesterday come only from the day-of-month difference within
                        // the same month and year. On the last day of a month, the first of the
                        // next month therefore shows as a formatted date.
                        if (calendar.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH) == 1) {
                            context.getString(R.string.tomorrow)
                        } else if (now.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                            context.getString(R.string.last_day)
                        } else {
                            convertDateToString(
                                date = date,
                                format = if (isShowHour) PATTERN_DAY_MONTH_YEAR_HOUR_MINUTE else DAY_MONTH_YEAR_FORMAT
                            ).orEmpty()
                        }
                    }
                    else -> {
                        convertDateToString(
                            date = date,
                            format = if (isShowHour) PATTERN_DAY_MONTH_YEAR_HOUR_MINUTE else DAY_MONTH_YEAR_FORMAT
                        ).orEmpty()
                    }
                }
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
            return result
        }

        /**
         * getTimeFilterByEnum
         * @param timeEnum, mã loại thời gian
         * @param consumer, lambda tra ve ket qua sau khi xu ly tim kiem (neu da xac dinh thoi gian cu the)
         */
        fun getTimeFilterByEnum(
            timeEnum: TimeFilterEnum?,
            default: TimeFilterEnum = TimeFilterEnum.DEFAULT,
            consumer: ((Calendar, Calendar) -> Unit)?
        ) {
            // CUSTOM returns without calling consumer, so the caller keeps its own range. Null and
            // values without a branch reach the else case and get today from start to end.
            if (timeEnum == TimeFilterEnum.CUSTOM) return
            val fromDate = Calendar.getInstance()
            val toDate = Calendar.getInstance()
            // The month index is read before any branch changes fromDate, and only THIS_QUARTER
            // uses it.
            val month = fromDate.get(Calendar.MONTH)
            when (timeEnum) {
                TimeFilterEnum.LAST_DAY -> {
                    fromDate.add(Calendar.DAY_OF_MONTH, -1)
                    toDate.add(Calendar.DAY_OF_MONTH, -1)
                }
                TimeFilterEnum.TOMORROW -> {
                    fromDate.add(Calendar.DAY_OF_MONTH, 1)
                    toDate.add(Calendar.DAY_OF_MONTH, 1)
                }
                TimeFilterEnum.THIS_WEEK -> {
                    // Setting DAY_OF_WEEK moves, within the calendar's current week, to the day
                    // whose value is the field's minimum. The range ends on that day and starts
                    // six days earlier, seven days inclusive.
                    fromDate.set(Calendar.DAY_OF_WEEK, fromDate.getActualMinimum(Calendar.DAY_OF_WEEK))
                    fromDate.add(Calendar.DAY_OF_MONTH, -6)
                    toDate.set(Calendar.DAY_OF_WEEK, toDate.getActualMinimum(Calendar.DAY_OF_WEEK))
                }
                TimeFilterEnum.LAST_WEEK -> {
                    // Uses the same anchor day as THIS_WEEK shifted one week back: from 13 days
                    // before it to 7 days before it.
                    fromDate.set(Calendar.DAY_OF_WEEK, fromDate.getActualMinimum(Calendar.DAY_OF_WEEK))
                    fromDate.add(Calendar.DAY_OF_MONTH, -13)
                    toDate.set(Calendar.DAY_OF_WEEK, toDate.getActualMinimum(Calendar.DAY_OF_WEEK))
                    toDate.add(Calendar.DAY_OF_MONTH, -7)
                }
                TimeFilterEnum.NEXT_WEEK -> {
                    // Covers the seven days after the anchor day, from one day after it to seven
                    // days after it.
                    fromDate.set(Calendar.DAY_OF_WEEK, fromDate.getActualMinimum(Calendar.DAY_OF_WEEK))
                    fromDate.add(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.DAY_OF_WEEK, toDate.getActualMinimum(Calendar.DAY_OF_WEEK))
                    toDate.add(Calendar.DAY_OF_MONTH, 7)
                }
                TimeFilterEnum.THIS_MONTH -> {
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.LAST_MONTH -> {
                    // Adding a month clamps the day to the target month's length, and the day is
                    // then overwritten, so on the 31st a full previous month still results.
                    fromDate.add(Calendar.MONTH, -1)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.add(Calendar.MONTH, -1)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.NEXT_MONTH -> {
                    fromDate.add(Calendar.MONTH, 1)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.add(Calendar.MONTH, 1)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.THIS_QUARTER -> {
                    // Integer division finds the quarter's first month: index 7, August, gives 7 /
                    // 3 * 3 = 6, July, and the end month is 8, September.
                    val startPeriod = month / 3 * 3
                    fromDate.set(Calendar.MONTH, startPeriod)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    // Day 1 is set before the month so that, on the 31st, a 30-day end month such
                    // as June is not rolled into July when getActualMaximum resolves the fields.
                    // QUARTER_1 and QUARTER_4 end in March and December, which have 31 days.
                    toDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.MONTH, startPeriod + 2)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.LAST_QUARTER -> {
                    // Steps back to the first month of the previous quarter, across year
                    // boundaries too. Index 7 gives 7 % 3 = 1 and a shift of -4, which is April;
                    // index 1, February, shifts to October of the previous year.
                    fromDate.add(Calendar.MONTH, -(fromDate.get(Calendar.MONTH) % 3) - 3)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    // toDate copies the computed start, so the end, two months later, is always in
                    // the start's year.
                    toDate.time = fromDate.time
                    toDate.add(Calendar.MONTH, 2)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_1 -> {
                    fromDate.set(Calendar.MONTH, 0)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.MONTH, 2)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_2 -> {
                    fromDate.set(Calendar.MONTH, 3)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.MONTH, 5)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_3 -> {
                    fromDate.set(Calendar.MONTH, 6)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.MONTH, 8)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_4 -> {
                    fromDate.set(Calendar.MONTH, 9)
                    fromDate.set(Calendar.DAY_OF_MONTH, 1)
                    toDate.set(Calendar.MONTH, 11)
                    toDate.set(Calendar.DAY_OF_MONTH, toDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.THIS_YEAR -> {
                    // The DAY_OF_YEAR maximum is 365 or 366, depending on the year.
                    fromDate.set(Calendar.DAY_OF_YEAR, 1)
                    toDate.set(Calendar.DAY_OF_YEAR, toDate.getActualMaximum(Calendar.DAY_OF_YEAR))
                }
                TimeFilterEnum.LAST_YEAR -> {
                    fromDate.add(Calendar.YEAR, -1)
                    fromDate.set(Calendar.DAY_OF_YEAR, 1)
                    toDate.add(Calendar.YEAR, -1)
                    toDate.set(Calendar.DAY_OF_YEAR, toDate.getActualMaximum(Calendar.DAY_OF_YEAR))
                }
                TimeFilterEnum.LAST_7_DAYS -> {
                    // Today counts as one of the seven days, so only six are subtracted;
                    // LAST_30_DAYS likewise subtracts 29.
                    fromDate.add(Calendar.DAY_OF_MONTH, -6)
                }
                TimeFilterEnum.LAST_30_DAYS -> {
                    fromDate.add(Calendar.DAY_OF_MONTH, -29)
                }
                else -> { }
            }
            // After every branch, both ends are widened to whole days, 00:00:00.000 through
            // 23:59:59.999, before the consumer receives them.
            resetTimeInDayToStart(fromDate)
            resetTimeInDayToEnd(toDate)
            consumer?.invoke(fromDate, toDate)
        }

        /**
         * Only the time of day changes. The calendar is modified in place and nothing is returned;
         * resetTimeInDayToEnd works the same way with maxima.
         */
        fun resetTimeInDayToStart(time: Calendar) {
            time.set(Calendar.HOUR_OF_DAY, time.getActualMinimum(Calendar.HOUR_OF_DAY))
            time.set(Calendar.MINUTE, time.getActualMinimum(Calendar.MINUTE))
            time.set(Calendar.SECOND, time.getActualMinimum(Calendar.SECOND))
            time.set(Calendar.MILLISECOND, time.getActualMinimum(Calendar.MILLISECOND))
        }

        fun resetTimeInDayToEnd(time: Calendar) {
            time.set(Calendar.HOUR_OF_DAY, time.getActualMaximum(Calendar.HOUR_OF_DAY))
            time.set(Calendar.MINUTE, time.getActualMaximum(Calendar.MINUTE))
            time.set(Calendar.SECOND, time.getActualMaximum(Calendar.SECOND))
            time.set(Calendar.MILLISECOND, time.getActualMaximum(Calendar.MILLISECOND))
        }
        /**
         * Steps back one day at a time until Monday, so on a Monday it returns today. The current
         * time of day is kept, and the locale's first day of week is not used.
         */
        fun getFirstDayOfWeek(): Calendar {
            val cal = Calendar.getInstance().clone() as Calendar
            var actualMinimum = cal.get(Calendar.DAY_OF_YEAR)

            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                actualMinimum -= 1
                cal.add(Calendar.DAY_OF_YEAR, -1)
            }
            return cal
        }
        /**
         * Mirrors getFirstDayOfWeek by stepping forward until Sunday, so on a Sunday it returns
         * today with the current time.
         */
        fun getLastDayOfWeek(): Calendar {
            val cal = Calendar.getInstance().clone() as Calendar

            val lastDay = cal.firstDayOfWeek

            var actualMaximum = cal.get(Calendar.DAY_OF_YEAR)

            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                actualMaximum += 1
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }
            return cal
        }
        // region =========================================== NOTIFICATION =====================================
        fun getTimeAgoLabel(context: Context, dateTime: String?, format: String = FORMAT_DEFAULT): String?{
            // Null or empty text gives an empty string. Text that fails to parse is treated as the
            // current moment.
            if(dateTime.isNullOrEmpty()) return ""
            val resultDate = getDateFromString(dateTime, format) ?: Date()
            val calendar = getCurrentCalendar()
            calendar.time = resultDate

            val cal = Calendar.getInstance()
            val timeDiff = cal.timeInMillis - calendar.timeInMillis

            var timeAgoLabel: String? = null

            // Only past times in the same month or the same year get a relative label. Everything
            // else, future times included, falls back to dd/MM/yyyy.
            if (timeDiff > 0 && (calendar[Calendar.MONTH] == cal[Calendar.MONTH] || calendar[Calendar.YEAR] == cal[Calendar.YEAR])) {
                // Check day
                if (calendar[Calendar.DAY_OF_MONTH] != cal[Calendar.DAY_OF_MONTH] && timeDiff >= Companion.DATE_TIME_MILIS) {
                    // Counts come from Long integer division, so ceil leaves them unchanged: 3.5
                    // days back shows 3, and 10 days shows 1 week. 7 * DATE_TIME_MILIS =
                    // 604,800,000 still fits an Int, but 28 days is 2,419,200,000, so the 4L
                    // literal keeps that product in Long. At 28 days or more the label is null and
                    // the date is used.
                    timeAgoLabel = if (timeDiff < 7 * Companion.DATE_TIME_MILIS) {
                        val day = (timeDiff / Companion.DATE_TIME_MILIS).toDouble()
                        context.getString(R.string.comment_label_time_day_before, if (ceil(day).toInt() != 0) ceil(day).toInt().toString() else "1")
                    } else if (timeDiff < 4L * 7 * Companion.DATE_TIME_MILIS) {
                        val day = (timeDiff / (7 * Companion.DATE_TIME_MILIS)).toDouble()
                        context.getString(R.string.comment_label_time_week_ago, if (ceil(day).toInt() != 0) ceil(day).toInt().toString() else "1")
                    } else {
                        null
                    }
                } else {
                    // Check minute
                    timeAgoLabel = if (timeDiff < 60 * Companion.SECOND_TIME_MILIS) {
                        context.getString(R.string.common_label_time_just)
                    } else if (timeDiff < 60 * Companion.MINUTE_TIME_MILIS) {
                        val minute = (timeDiff / Companion.MINUTE_TIME_MILIS).toDouble()
                        val minuteLabel = if (ceil(minute).toInt() != 0) {
                            ceil(minute).toInt().toString()
                        } else {
                            context.getString(R.string.common_label_time_just)
                        }
                        context.getString(R.string.common_label_time_minute_ago, minuteLabel)
                    } else {
                        val hour = (timeDiff / Companion.HOUR_TIME_MILIS).toDouble()
                        if (timeDiff < Companion.DATE_TIME_MILIS) context.getString(R.string.comment_label_time_hour_ago, ceil(hour).toInt().toString())else null
                    }
                }
            }

            // Every null or empty label from the branches above becomes the dd/MM/yyyy date of the
            // parsed time.
            if (TextUtils.isEmpty(timeAgoLabel))
                timeAgoLabel = convertDateToString(date = calendar.time, format = DAY_MONTH_YEAR_FORMAT)

            return timeAgoLabel
        }

        fun getTimeAgoLabelForNotification(context: Context, dateTime: String?, format: String = FORMAT_DEFAULT): String? {
            // The day check compares dd/MM/yyyy strings. The convertDateTime calls use the Joda
            // ISO parser, so a dateTime that is not ISO-8601 throws even if format would parse it.
            if(dateTime.isNullOrEmpty()) return ""
            val resultDate = getDateFromString(dateTime, format) ?: Date()
            val timeHourMinuteConverted = convertDateTime(dateTime, TIME_24_PATTERN)
            val calendar = getCurrentCalendar().apply { time = resultDate }
            val currentCalendar = Calendar.getInstance()
            var timeAgoLabel = ""
            // Elapsed whole seconds decide the label: 59 gives just now, 3599 gives 59 minutes,
            // and 7300 gives 2 hours.
            val interval = (currentCalendar.timeInMillis - calendar.timeInMillis) / 1000
            if (convertDateToString(date = currentCalendar.time, format = DAY_MONTH_YEAR_FORMAT) == convertDateToString(
                    date = calendar.time,
                    format = DAY_MONTH_YEAR_FORMAT
                )
            ) {
                timeAgoLabel = when {
                    interval < 60 -> {
                        context.getString(R.string.common_label_time_just)
                    }
                    interval < 3600 -> {
                        String.format(context.getString(R.string.common_label_time_minute_before), (interval / 60).toString())
                    }
                    else -> {
                        String.format(context.getString(R.string.comment_label_time_hour_ago), (interval / 3600).toString())
                    }
                }
            } else {
                // Both calendars are moved to midnight so the difference counts calendar days.
                // Exactly 86,400 seconds becomes yesterday at HH:mm, fewer than 8 days becomes a
                // day count, and more becomes the date.
                calendar.apply { resetTimeInDayToStart(this)}
                currentCalendar.apply { resetTimeInDayToStart(this) }
                val interval = (currentCalendar.timeInMillis - calendar.timeInMillis) / 1000
                val day = interval / (24 * 60 * 60)
                timeAgoLabel = when {
                    interval == (24 * 60 * 60).toLong() -> {
                        String.format(context.getString(R.string.comment_label_time_yesterday_at), timeHourMinuteConverted)
                    }
                    day < 8 -> {
                        String.format(context.getString(R.string.comment_label_time_days_before), day)
                    }
                    else -> {
                        convertDateTime(dateTime,  DAY_MONTH_YEAR_FORMAT)
                    }
                }
            }
            // Any empty label ends as the dd/MM/yyyy text produced through the Joda parser.
            if(timeAgoLabel.isNullOrEmpty()) timeAgoLabel = convertDateTime(dateTime,  DAY_MONTH_YEAR_FORMAT)
            return timeAgoLabel
        }
        // endregion
    }
}
