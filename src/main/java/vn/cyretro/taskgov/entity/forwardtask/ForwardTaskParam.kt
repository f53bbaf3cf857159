/*
 * Gson request body for forwarding a task: each property is written under its SerializedName key,
 * so renaming a Kotlin property leaves the JSON unchanged. ParentID ties the new task to the
 * forwarded one. The dates are plain Strings, so their format is whatever the caller writes.
 * Boolean flags default to false, and the other fields stay null until set.
 */
package vn.cyretro.taskgov.entity.forwardtask

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * Body of the forward-task request: a new task under the forwarded one (ParentID).
 */
class ForwardTaskParam {
    @SerializedName("TaskName") var taskName: String? = null
    @SerializedName("ParentID") var parentID: Int? = null
    @SerializedName("ParentName") var parentName: String? = null
    @SerializedName("StartDate") var startDate: String? = null
    @SerializedName("EndDate") var endDate: String? = null
    @SerializedName("SendTaskDate") var sendTaskDate: String? = null
    /**
     * The two IsSelect* flags accompany StartDate and EndDate as separate values.
     */
    @SerializedName("IsSelectStartTime") var isSelectStartTime: Boolean = false
    @SerializedName("IsSelectEndTime") var isSelectEndTime: Boolean = false
    @SerializedName("AssignerID") var assignerID: String? = null
    @SerializedName("AssignerName") var assignerName: String? = null
    @SerializedName("AssignerDepartment") var assignerDepartment: String? = null
    @SerializedName("AssignerPosition") var assignerPosition: String? = null
    @SerializedName("ExecutorID") var executorID: String? = null
    @SerializedName("ExecutorName") var executorName: String? = null
    @SerializedName("ExecutorOrganizationUnitName") var executorOrganizationUnitName: String? = null
    @SerializedName("ExecutorPosition") var executorPosition: String? = null
    @SerializedName("ExecuteIsUnit") var executeIsUnit: Boolean = false
    @SerializedName("Combination") var combination: String? = null
    @SerializedName("CombinationIDs") var combinationIDs: String? = null
    @SerializedName("Description") var description: String? = null
    @SerializedName("Priority") var priority: Int? = null
    @SerializedName("TaskType") var taskType: Int? = null
    @SerializedName("Status") var status: Int? = null
    @SerializedName("State") var state: Int? = null
    @SerializedName("IsShareAllFile") var isShareAllFile: Boolean = false
    /**
     * Attachments is a single String, while ListTaskChild is a typed list, so Gson writes the
     * first as a JSON string and the second as a nested array of task objects.
     */
    @SerializedName("Attachments") var attachments: String? = null
    @SerializedName("ListTaskChild") var listTaskChild: ArrayList<TaskDetailEntity>? = null
}
