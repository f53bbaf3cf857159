/*
 * Gives each recycler row kind a fixed integer view-type code.
 */
package vn.cyretro.taskgov.customview.recyclerviews

enum class ViewTypeEnum(val code: Int) {
    LOADING(0),
    CONTENT(1),
    ADD_ITEM(2)
}
