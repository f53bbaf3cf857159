/*
 * Declares three options for using an uploaded file with no child task, all child tasks or
 * selected child tasks.
 */
package vn.cyretro.taskgov.enums

enum class EOptionUploadFile {
    DO_NOT_USE_FOR_CHILD_TASK,
    USE_FOR_ALL_CHILD_TASK,
    SELECT_CHILD_TASK_FOR_USING
}
