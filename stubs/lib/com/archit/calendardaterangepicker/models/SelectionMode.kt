// Stand-in for the unserved library archit calendardaterangepicker (SelectionMode): only the
// members this app calls.
package com.archit.calendardaterangepicker.models

enum class SelectionMode {
    /** Every tap selects one date. */
    MODE_SINGLE,
    /** A first tap selects the start, a second one the end of a range. */
    MODE_RANGE
}
