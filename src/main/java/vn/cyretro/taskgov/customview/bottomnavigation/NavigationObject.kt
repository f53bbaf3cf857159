/*
 * One tab's label, drawable ids, badge count and selection flag.
 */
package vn.cyretro.taskgov.customview.bottomnavigation

class NavigationObject(
    var text: String = "",
    var imageUnSelect: Int = 0,
    var imageSelect: Int = 0,
    var count: Int = 0,
    var isSelect: Boolean = false
)
