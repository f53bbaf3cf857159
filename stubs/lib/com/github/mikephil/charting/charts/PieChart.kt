// Stand-in for the unserved library MPAndroidChart (PieChart): only the members this app calls.
// Draws the slices as Canvas arcs around a hole holding the centre text, and reports the slice
// tapped (or highlighted by highlightValue) to its listener.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws each entry as an arc slice starting at rotationAngle, sized by its share of the summed
 * values, then the translucent ring, the hole, the centre text, the description and a legend row.
 * A drag past the touch slop turns the pie by the change in touch angle. A tap with no drag finds
 * its slice by subtracting each slice's sweep from the angle measured from rotationAngle. Every
 * selection, from a tap or from highlightValue, redraws the chart and goes to the listener.
 */
class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var data: PieData? = null
        set(value) {
            field = value
            selected = -1
            invalidate()
        }
    var centerText: CharSequence? = null
        set(value) {
            field = value
            invalidate()
        }
    val description = Description()
    val legend = Legend()
    /** While enabled, a drag turns the pie. */
    var isRotationEnabled = true
    /** Radius of the hole, in percent of the pie's radius. */
    var holeRadius = 50f
        set(value) {
            field = value
            invalidate()
        }

    private var transparentCircleRadius = 55f
    private var drawEntryLabels = true
    private var listener: OnChartValueSelectedListener? = null
    private var selected = -1
    private var rotationAngle = 270f
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }
    private val oval = RectF()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastAngle = 0f
    private var moved = false

    /** Radius, in percent of the pie's radius, of the translucent ring around the hole. */
    fun setTransparentCircleRadius(percent: Float) {
        transparentCircleRadius = percent
        invalidate()
    }

    fun setDrawEntryLabels(enabled: Boolean) {
        drawEntryLabels = enabled
        invalidate()
    }

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) {
        listener = l
    }

    fun notifyDataSetChanged() {
        if (selected >= (data?.dataSet?.entries?.size ?: 0)) selected = -1
        invalidate()
    }

    /** Drops the data and the selection. */
    fun clear() {
        data = null
    }

    /** Selects the entry at index [x] of the data set and tells the listener; a bad index unselects. */
    fun highlightValue(x: Float, dataSetIndex: Int) {
        val count = data?.dataSet?.entries?.size ?: 0
        select(if (dataSetIndex == 0 && x >= 0 && x.toInt() < count) x.toInt() else -1)
    }

    private fun select(index: Int) {
        selected = index
        invalidate()
        val entries = data?.dataSet?.entries
        if (index < 0 || entries == null) listener?.onNothingSelected()
        else listener?.onValueSelected(entries[index], Highlight(index.toFloat(), 0))
    }

    private val legendHeight get() = if (legend.isEnabled) 24 * density else 0f
    private val centerX get() = width / 2f
    private val centerY get() = (height - legendHeight) / 2f
    private val radius get() = min(width.toFloat(), height - legendHeight) / 2f - 12 * density

    private fun total(): Float = data?.dataSet?.entries?.sumOf { it.y.toDouble() }?.toFloat() ?: 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = data?.dataSet
        val total = total()
        // With no data this stub still draws the ring, the hole, the centre text and the
        // description, unlike MPAndroidChart, which draws only its no-data text.
        if (set != null && total > 0f && radius > 0f) {
            var angle = rotationAngle
            set.entries.forEachIndexed { i, entry ->
                val sweep = entry.y / total * 360f
                // the selected slice stands out a little
                val r = if (i == selected) radius + 8 * density else radius
                oval.set(centerX - r, centerY - r, centerX + r, centerY + r)
                paint.color = set.getColor(i)
                canvas.drawArc(oval, angle, sweep, true, paint)
                val label = listOfNotNull(
                    if (set.isDrawValuesEnabled && entry.y > 0f) formatValue(entry.y) else null,
                    if (drawEntryLabels) entry.label else null
                ).joinToString(" ")
                if (label.isNotEmpty()) {
                    val mid = Math.toRadians((angle + sweep / 2).toDouble())
                    val at = radius * (1 + holeRadius / 100f) / 2
                    textPaint.color = Color.WHITE
                    textPaint.textAlign = Paint.Align.CENTER
                    canvas.drawText(label, centerX + at * cos(mid).toFloat(), centerY + at * sin(mid).toFloat(), textPaint)
                }
                angle += sweep
            }
        }
        if (transparentCircleRadius > holeRadius) {
            paint.color = Color.argb(100, 255, 255, 255)
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint)
        }
        val hole = radius * holeRadius / 100f
        if (hole > 0f) {
            paint.color = Color.WHITE
            canvas.drawCircle(centerX, centerY, hole, paint)
        }
        drawCenterText(canvas, hole)
        drawDescriptionAndLegend(canvas)
    }

    private fun formatValue(value: Float) =
        if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()

    private fun drawCenterText(canvas: Canvas, hole: Float) {
        val text = centerText ?: return
        val width = (if (hole > 0f) hole * 1.4f else radius).toInt()
        if (width <= 0) return
        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.LEFT
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
            .setAlignment(Layout.Alignment.ALIGN_CENTER).build()
        canvas.save()
        canvas.translate(centerX - width / 2f, centerY - layout.height / 2f)
        layout.draw(canvas)
        canvas.restore()
    }

    private fun drawDescriptionAndLegend(canvas: Canvas) {
        textPaint.color = Color.DKGRAY
        if (description.isEnabled && description.text.isNotEmpty()) {
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, width - 4 * density, height - legendHeight - 4 * density, textPaint)
        }
        val set = data?.dataSet ?: return
        if (!legend.isEnabled) return
        textPaint.textAlign = Paint.Align.LEFT
        var x = 4 * density
        val y = height - legendHeight / 2
        val box = 8 * density
        set.entries.forEachIndexed { i, entry ->
            paint.color = set.getColor(i)
            canvas.drawRect(x, y - box / 2, x + box, y + box / 2, paint)
            x += box + 4 * density
            val label = entry.label ?: if (i == 0) set.label else ""
            canvas.drawText(label, x, y + textPaint.textSize / 3, textPaint)
            x += textPaint.measureText(label) + 8 * density
        }
    }

    private fun angleAt(x: Float, y: Float): Float =
        Math.toDegrees(atan2((y - centerY).toDouble(), (x - centerX).toDouble())).toFloat()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastAngle = angleAt(event.x, event.y)
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (hypot(event.x - downX, event.y - downY) > touchSlop) moved = true
                if (moved && isRotationEnabled) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    val angle = angleAt(event.x, event.y)
                    // The turn stops when the finger lifts, unlike MPAndroidChart, whose pie by
                    // default keeps turning and slows down after a fling.
                    rotationAngle = (rotationAngle + angle - lastAngle + 360f) % 360f
                    lastAngle = angle
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> if (!moved) {
                performClick()
                // a tap on the selected slice, the hole or outside the pie unselects
                val index = sliceAt(event.x, event.y)
                select(if (index == selected) -1 else index)
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun sliceAt(x: Float, y: Float): Int {
        val set = data?.dataSet ?: return -1
        val total = total()
        val distance = hypot(x - centerX, y - centerY)
        if (total <= 0f || distance > radius || distance < radius * holeRadius / 100f) return -1
        var angle = (angleAt(x, y) - rotationAngle + 720f) % 360f
        set.entries.forEachIndexed { i, entry ->
            angle -= entry.y / total * 360f
            if (angle < 0f) return i
        }
        return -1
    }
}
