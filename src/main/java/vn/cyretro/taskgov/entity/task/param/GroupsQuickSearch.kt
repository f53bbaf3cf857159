package vn.cyretro.taskgov.entity.task.param

/**
 * Param phục vụ tìm kiếm nhanh nhóm
 */
class GroupsQuickSearch(
    var Columns: List<String> = listOf("GroupName", "Description"),
    var SearchValue: String = ""
)
