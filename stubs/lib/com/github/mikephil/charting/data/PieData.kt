// Stand-in for the unserved library MPAndroidChart (PieData): only the members this app calls.
package com.github.mikephil.charting.data

/** The data of a pie chart: its one data set. */
class PieData(val dataSet: PieDataSet)
