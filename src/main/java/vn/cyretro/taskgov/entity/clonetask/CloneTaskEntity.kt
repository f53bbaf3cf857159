package vn.cyretro.taskgov.entity.clonetask

/**
 * One part of a task the user may choose to copy.
 */
data class CloneTaskEntity(
    var key: String,
    var text: String,
    var isSelect: Boolean
)
