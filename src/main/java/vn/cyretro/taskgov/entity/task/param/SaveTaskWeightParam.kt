package vn.cyretro.taskgov.entity.task.param

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * Param phục vụ cho lưu tỷ trọng công việc
 * @param TaskID Id công việc
 * @param IsUpdateProcessByChild Cập nhật tỷ trọng con vào cha
 * @param TaskChilds danh sách công việc con
 */
data class SaveTaskWeightParam(
    var TaskID: Int? = null,
    var IsUpdateProcessByChild: Boolean? = null,
    var TaskChilds: ArrayList<TaskDetailEntity>? = null
)
