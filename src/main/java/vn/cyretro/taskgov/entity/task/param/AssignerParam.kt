package vn.cyretro.taskgov.entity.task.param

/**
 * Class param truyền vào khi lấy thông tin người giao của công việc
 */

data class AssignerParam(
    var TaskID: Int? = null,
    var UserID: String? = null
)
