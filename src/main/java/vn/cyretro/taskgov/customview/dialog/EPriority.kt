/*
 * Three priority levels, each carrying an integer value where HIGH is 3.
 */
package vn.cyretro.taskgov.customview.dialog

enum class EPriority(val value: Int) {
    HIGH(3),
    NORMAL(2),
    LOW(1)
}
