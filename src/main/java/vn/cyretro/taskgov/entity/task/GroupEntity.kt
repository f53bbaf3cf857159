package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

/**
 * A user's group of employees (the columns asked for in GetGroupsParam).
 */
data class GroupEntity(
    @SerializedName("GroupID") var groupID: Int? = null,
    @SerializedName("GroupName") var groupName: String? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("TotalMember") var totalMember: Int? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    @Transient var isItemSelected: Boolean = false
)
