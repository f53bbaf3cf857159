/*
 * Declares a single callback, onDismiss, taking no arguments and returning nothing.
 */
package vn.cyretro.taskgov.customview.bottomsheet

interface OnDismissListener {
    fun onDismiss()
}
