package vn.cyretro.taskgov.entity.task.param

/**
 * Param phục vụ cho lưu người thực hiện
 * @param TaskID: Id công việc
 * @param UserID: Id người dùng
 * @param ExecuteIsUnit: Người thực hiện là đơn vị
 */
data class SaveExecutorParam(
    var TaskID: Int? = null,
    var UserID: String? = null,
    var ExecuteIsUnit: Boolean = false
)
