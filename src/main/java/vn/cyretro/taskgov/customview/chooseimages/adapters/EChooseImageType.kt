/*
 * Selection mode read by ChooseImageAdapter when it binds each cell.
 */
package vn.cyretro.taskgov.customview.chooseimages.adapters

enum class EChooseImageType {
    SINGLE,
    MULTIPLE
}
