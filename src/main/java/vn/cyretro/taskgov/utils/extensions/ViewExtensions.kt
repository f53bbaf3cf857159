/*
 * A shorthand for a click listener that passes the tapped view on.
 */
package vn.cyretro.taskgov.utils.extensions

import android.view.View

fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action.invoke(it) }
}
