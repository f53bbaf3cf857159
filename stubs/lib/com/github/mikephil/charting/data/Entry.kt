// Stand-in for the unserved library MPAndroidChart (Entry): only the members this app calls.
package com.github.mikephil.charting.data

/** One value of a chart. */
open class Entry(var y: Float)
