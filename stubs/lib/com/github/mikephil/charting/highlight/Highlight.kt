// Stand-in for the unserved library MPAndroidChart (Highlight): only the members this app calls.
package com.github.mikephil.charting.highlight

/** A selected value: [x] is the entry's index in its data set. */
class Highlight(val x: Float, val dataSetIndex: Int)
