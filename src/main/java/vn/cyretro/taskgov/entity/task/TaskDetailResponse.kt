/*
 * Wraps a task's details and its parent task, which Gson fills from the JSON keys Task and
 * TaskParent.
 */
package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

data class TaskDetailResponse(
    @SerializedName("TaskParent") var taskParent: TaskParent? = null,

    @SerializedName("Task") var task: TaskDetailEntity? = null
)
