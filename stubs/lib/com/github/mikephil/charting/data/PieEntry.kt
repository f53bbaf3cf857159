// Stand-in for the unserved library MPAndroidChart (PieEntry): only the members this app calls.
package com.github.mikephil.charting.data

/** One slice: its value, and a label drawn on the slice when the chart draws entry labels. */
class PieEntry @JvmOverloads constructor(value: Float, val label: String? = null) : Entry(value)
