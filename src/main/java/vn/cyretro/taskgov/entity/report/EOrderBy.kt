/*
 * Gives each ordering level a fixed Int code, held in value.
 */
package vn.cyretro.taskgov.entity.report

enum class EOrderBy(val value:Int) {
    CURRENT_DEPARTMENT(0),
    USER(1),
    DEPARTMENT(2)
}
