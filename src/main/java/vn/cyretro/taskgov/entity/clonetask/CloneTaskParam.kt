/*
 * Gson request body for copying a task: each property is written under its SerializedName key, so
 * renaming a Kotlin property leaves the JSON unchanged, while changing an annotation changes the
 * wire format. The Boolean flags default to false, so a part is copied only when the caller sets
 * its flag.
 */
package vn.cyretro.taskgov.entity.clonetask

import com.google.gson.annotations.SerializedName

/**
 * Body of the clone-task request: the task copied and which of its parts are copied.
 */
class CloneTaskParam {
    /**
     * Id of the task being copied; null until the caller sets it.
     */
    @SerializedName("TaskID") var taskID: Int? = null
    /**
     * The Duplicate* assigner fields carry the copy's name and assigner as plain text values next
     * to the id.
     */
    @SerializedName("DuplicateTaskName") var duplicateTaskName: String? = null
    @SerializedName("DuplicateAssignerID") var duplicateAssignerID: String? = null
    @SerializedName("DuplicateAssignerName") var duplicateAssignerName: String? = null
    @SerializedName("DuplicateAssignerOrganization") var duplicateAssignerOrganization: String? = null
    @SerializedName("DuplicateAssignerPosition") var duplicateAssignerPosition: String? = null
    /**
     * One String, not a list, so several ids travel as a single joined text.
     */
    @SerializedName("AuthorizedIDs") var authorizedIDs: String? = null
    @SerializedName("IsCreateNew") var isCreateNew: Boolean = false
    @SerializedName("IsDuplicatePriority") var isDuplicatePriority: Boolean = false
    @SerializedName("IsDuplicateTaskChild") var isDuplicateTaskChild: Boolean = false
    @SerializedName("IsDuplicateAttachment") var isDuplicateAttachment: Boolean = false
    @SerializedName("IsDuplicateExecutor") var isDuplicateExecutor: Boolean = false
    @SerializedName("IsDuplicateStartDate") var isDuplicateStartDate: Boolean = false
    @SerializedName("IsDuplicateDescription") var isDuplicateDescription: Boolean = false
    @SerializedName("IsDuplicateEndDate") var isDuplicateEndDate: Boolean = false
    @SerializedName("IsDuplicateCombination") var isDuplicateCombination: Boolean = false
}
