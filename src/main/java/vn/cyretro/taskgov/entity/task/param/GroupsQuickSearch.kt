package vn.cyretro.taskgov.entity.task.param

import com.google.gson.annotations.SerializedName

/**
 * Param phục vụ tìm kiếm nhanh nhóm
 */
class GroupsQuickSearch(
    var Columns: List<String> = listOf("GroupName", "Description"),
    @SerializedName("SearchValue") var searchValue: String = ""
)
