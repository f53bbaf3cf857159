package vn.cyretro.taskgov.entity.task.param

/**
 * Param lý do phê duyệt
 * @param TaskID: Id công việc
 * @param Limit: Số lượng bản ghi
 * @param Status: Trạng thái
 */
data class ReasonApprovalParam(
    var TaskID: Int? = null,
    var Limit: Int? = null,
    var Status: Int? = null
)
