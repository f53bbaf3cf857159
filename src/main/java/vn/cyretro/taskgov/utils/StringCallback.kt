/*
 * Adapts an optional no-argument callback to a function taking a String, ignoring the string.
 */
package vn.cyretro.taskgov.utils

class StringCallback(val f: (() -> Unit)?) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        f?.invoke()
    }
}
