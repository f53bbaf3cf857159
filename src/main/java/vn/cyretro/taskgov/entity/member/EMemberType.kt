/*
 * Lists two member types, each carrying an integer code: 1 for MEMBER_ITEM, 2 for MEMBER_NOTHING.
 */
package vn.cyretro.taskgov.entity.member

enum class EMemberType(val code: Int) {
    MEMBER_ITEM(1),
    MEMBER_NOTHING(2)
}
