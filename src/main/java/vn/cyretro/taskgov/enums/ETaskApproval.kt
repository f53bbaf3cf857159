/*
 * Task approval states, each holding an integer value from 0 to 4.
 */
package vn.cyretro.taskgov.enums

enum class ETaskApproval(val value:Int) {
    NONE(0),
    APPROVED(1),
    WAITING(2),
    REVOKED(3),
    REJECT(4)
}
