package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

/**
 * One item of TaskDetailEntity.Approvals; status 3 marks a removed approval.
 */
data class TaskApproval(
    @SerializedName("Status") var status: Int? = null
)
