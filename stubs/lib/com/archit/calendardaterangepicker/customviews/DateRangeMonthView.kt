// Stand-in for the unserved library archit calendardaterangepicker (DateRangeMonthView): only the
// members this app calls. Draws one month as a grid of days; a tap selects a date, or a range in
// MODE_RANGE, and is reported to the listener (dates at midnight).
package com.archit.calendardaterangepicker.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.archit.calendardaterangepicker.models.SelectionMode
import java.text.DateFormatSymbols
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.min

class DateRangeMonthView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    internal var listener: DateRangeCalendarViewApi.CalendarListener? = null
    /** First day of the month shown. */
    internal var month: Calendar = dayOf(Calendar.getInstance()).apply { set(Calendar.DAY_OF_MONTH, 1) }
        private set
    private var start: Calendar? = null
    private var end: Calendar? = null
    private val density = resources.displayMetrics.density
    private val cellHeight = 40 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 14 * density
    }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    internal fun setMonth(calendar: Calendar) {
        month = dayOf(calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        invalidate()
    }

    internal fun setSelectedDateRange(startDate: Calendar?, endDate: Calendar?) {
        start = startDate?.let { dayOf(it) }
        end = endDate?.let { dayOf(it) }
        invalidate()
    }

    /** The date at midnight. */
    private fun dayOf(calendar: Calendar): Calendar = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun sameDay(a: Calendar, b: Calendar?) =
        b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /** Column of the month's first day, counted from the locale's first day of the week. */
    private fun firstColumn(): Int = (month.get(Calendar.DAY_OF_WEEK) - month.firstDayOfWeek + 7) % 7

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // a row of weekday names and up to six weeks
        setMeasuredDimension(width, resolveSize((cellHeight * 7).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellWidth = width / 7f
        val names = DateFormatSymbols.getInstance().shortWeekdays
        paint.color = Color.GRAY
        for (column in 0 until 7) {
            val dayOfWeek = (month.firstDayOfWeek - 1 + column) % 7 + 1
            canvas.drawText(names[dayOfWeek], cellWidth * (column + 0.5f), cellHeight * 0.6f, paint)
        }
        val today = dayOf(Calendar.getInstance())
        val day = month.clone() as Calendar
        val radius = min(cellWidth, cellHeight) * 0.42f
        for (index in 0 until day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val cell = firstColumn() + index
            val cx = cellWidth * (cell % 7 + 0.5f)
            val cy = cellHeight * (cell / 7 + 1.5f)
            val isEnd = sameDay(day, start) || sameDay(day, end)
            val inRange = start != null && end != null && day.after(start) && day.before(end)
            if (inRange) {
                paint.color = Color.rgb(207, 228, 255)
                canvas.drawRect(cx - cellWidth / 2, cy - radius, cx + cellWidth / 2, cy + radius, paint)
            }
            if (isEnd) {
                paint.color = Color.rgb(25, 118, 210)
                canvas.drawCircle(cx, cy, radius, paint)
            }
            paint.color = when {
                isEnd -> Color.WHITE
                sameDay(day, today) -> Color.rgb(25, 118, 210)
                else -> Color.BLACK
            }
            canvas.drawText(day.get(Calendar.DAY_OF_MONTH).toString(), cx, cy + paint.textSize / 3, paint)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> if (abs(event.x - downX) < touchSlop && abs(event.y - downY) < touchSlop) {
                performClick()
                dateAt(event.x, event.y)?.let { select(it) }
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun dateAt(x: Float, y: Float): Calendar? {
        val row = (y / cellHeight).toInt() - 1
        val column = (x / (width / 7f)).toInt()
        if (row < 0 || column !in 0..6) return null
        val index = row * 7 + column - firstColumn()
        if (index < 0 || index >= month.getActualMaximum(Calendar.DAY_OF_MONTH)) return null
        return (month.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, index) }
    }

    /** Selects a tapped date as DateRangeMonthView.selectionMode says, and tells the listener. */
    private fun select(date: Calendar) {
        val first = start
        if (selectionMode == SelectionMode.MODE_RANGE && first != null && end == null && !date.before(first)) {
            end = date
            invalidate()
            listener?.onDateRangeSelected(first.clone() as Calendar, date.clone() as Calendar)
        } else {
            start = date
            end = null
            invalidate()
            listener?.onFirstDateSelected(date.clone() as Calendar)
        }
    }

    companion object {
        /** How taps select, for every month view. */
        @JvmStatic
        var selectionMode = SelectionMode.MODE_RANGE
    }
}
