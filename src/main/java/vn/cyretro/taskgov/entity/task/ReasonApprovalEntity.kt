/*
 * Gson maps approval-reason JSON into this record; every field is nullable and stays null when its
 * key is missing.
 */
package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

/**
 * UserID has no annotation, so Gson reads it under its own property name "UserID".
 */
data class ReasonApprovalEntity(
    var UserID: String? = null,
    @SerializedName("Reason") var reason: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    @SerializedName("ApprovalUserID") var approvalUserID: String? = null,
    @SerializedName("ApprovalUserName") var approvalUserName: String? = null,
    @SerializedName("Status") var status: Int? = null
)
