package vn.cyretro.taskgov.entity.task

/**
 * Property names match the response keys as written. Missing keys stay null.
 */
data class TaskDetailResponse(
    var TaskParent: TaskParent? = null,

    var Task: TaskDetailEntity? = null
)
