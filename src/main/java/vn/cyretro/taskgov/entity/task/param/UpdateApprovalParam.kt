package vn.cyretro.taskgov.entity.task.param

/**
 * Param phục vụ cho cập nhật phê duyệt
 * @param TaskID Id công việc
 * @param Status Trạng thái
 * @param Reason Lý do
 * @param CurrentRatingStar Số sao đánh giá
 */
data class UpdateApprovalParam(
    var TaskID: Int? = null,
    var Status: Int? = null,
    var Reason: String? = null,
    var CurrentRatingStar: Int? = null
)
