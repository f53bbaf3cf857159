/*
 * Two view types inside a task: comments or log entries.
 */
package vn.cyretro.taskgov.enums

enum class EViewTypeInTask {
    COMMENT, LOG
}
