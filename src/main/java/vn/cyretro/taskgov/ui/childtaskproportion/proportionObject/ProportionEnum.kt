/*
 * Three positions of a proportion item, keyed 0, 1 and 2 from left to right.
 */
package vn.cyretro.taskgov.ui.childtaskproportion.proportionObject

enum class ProportionEnum(val key: Int) {
    /**
     * enum Proportion item
     */
    LEFT_ITEM(key = 0),
    MIDDLE_ITEM(key = 1),
    RIGHT_ITEM(key = 2)
}
