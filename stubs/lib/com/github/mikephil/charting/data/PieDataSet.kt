// Stand-in for the unserved library MPAndroidChart (PieDataSet): only the members this app calls.
package com.github.mikephil.charting.data

import android.graphics.Color

/**
 * The slices of a pie and how they look. Values are drawn inside their slices, so the value
 * line settings (which belong to values drawn outside) and the legend's line width are kept
 * for the caller but not drawn.
 */
class PieDataSet(val entries: List<PieEntry>, val label: String) {
    /** Slice colours, used in turn. */
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    var formLineWidth = 8f
    var valueLinePart1Length = 0.3f
    var valueLinePart2Length = 0.4f
    var valueLineWidth = 1f
    var valueLinePart1OffsetPercentage = 75f
    var isDrawValuesEnabled = true
        private set

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }

    fun getColor(index: Int): Int = colors[index % colors.size]
}
