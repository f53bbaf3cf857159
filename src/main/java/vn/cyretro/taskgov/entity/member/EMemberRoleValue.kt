/*
 * Lists three member roles, each carrying a fixed integer code from 1 (ADMIN) to 3 (LIMIT).
 */
package vn.cyretro.taskgov.entity.member

enum class EMemberRoleValue(val code: Int) {
    ADMIN(1),

    MEMBER(2),

    LIMIT(3)
}
