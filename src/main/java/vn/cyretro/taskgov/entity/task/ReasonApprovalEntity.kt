package vn.cyretro.taskgov.entity.task

/**
 * Every field is nullable and defaults to null, so no-argument construction works.
 */
data class ReasonApprovalEntity(
    var UserID: String? = null,
    var Reason: String? = null,
    var CreatedDate: String? = null,
    var ApprovalUserID: String? = null,
    var ApprovalUserName: String? = null,
    var Status: Int? = null
)
