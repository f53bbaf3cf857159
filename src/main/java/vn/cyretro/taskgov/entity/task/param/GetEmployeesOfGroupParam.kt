package vn.cyretro.taskgov.entity.task.param

/**
 * Param lấy nhân viên của nhóm
 */

data class GetEmployeesOfGroupParam(
    var GroupIDs: String? = null
)
