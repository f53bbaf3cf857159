/*
 * Row layout codes for BottomSheetModel.type, which defaults to TEXT (0).
 */
package vn.cyretro.taskgov.entity

enum class EBottomSheetType(val code: Int) {
    TEXT(0),
    TEXT_WITH_CHECK(1),
    TEXT_WITH_ICON(2),
    TEXT_ICON_CHECK(3),
    TEXT_WITH_DESC(4),
    TWO_TEXT_AVATAR(5),
    ICON_TEXT_TEXT(6)

}
