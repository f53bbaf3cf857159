// Stand-in for the unserved library MPAndroidChart (Description): only the members this app calls.
package com.github.mikephil.charting.components

/** A text drawn in the chart's lower right corner while enabled. */
class Description {
    var isEnabled = true
    var text = ""
}
