package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

/**
 * Which tasks an attachment is also saved to: the ';'-separated ListTaskID, or all child tasks.
 */
data class ObjectFileConfig(
    @SerializedName("ListTaskID") var listTaskID: String? = null,
    @SerializedName("IsUseForAllChild") var isUseForAllChild: Boolean = false
)
