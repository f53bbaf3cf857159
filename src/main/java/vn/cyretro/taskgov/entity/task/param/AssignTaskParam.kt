package vn.cyretro.taskgov.entity.task.param

/**
 * Thông tin khi tham số khi giao công việc
 */
data class AssignTaskParam (
    var ListTaskID: ArrayList<Int>? = null
)
