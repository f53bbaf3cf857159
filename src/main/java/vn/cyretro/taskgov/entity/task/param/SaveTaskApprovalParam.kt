package vn.cyretro.taskgov.entity.task.param

/**
 * Param phục vụ cho phê duyệt/ từ chối
 * @param UserID: Id người dùng
 * @param FullName: Họ và tên người dùng
 * @param TaskID: Id công việc
 * @param Status: Trạng thái
 * @param State: Trạng thái trình
 * @param ApprovalUserID: Id người duyệt
 * @param ApprovalUserName: Tên người duyệt
 */
data class SaveTaskApprovalParam(
    var UserID: String? = null,
    var FullName: String? = null,
    var TaskID: Int? = null,
    var Status: Int? = null,
    var State: Int? = null,
    var ApprovalUserID: String? = null,
    var ApprovalUserName: String? = null
)
