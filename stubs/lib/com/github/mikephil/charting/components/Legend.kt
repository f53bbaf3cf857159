// Stand-in for the unserved library MPAndroidChart (Legend): only the members this app calls.
package com.github.mikephil.charting.components

/** A row of the slice colours (with their labels) under the chart while enabled. */
class Legend {
    var isEnabled = true
}
