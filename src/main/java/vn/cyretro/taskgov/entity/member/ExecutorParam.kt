package vn.cyretro.taskgov.entity.member

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.entity.calendar.QuickSearch

/**
 * Paged search for the executors a task can be given to.
 */
class ExecutorParam(
    @SerializedName("PageIndex") var pageIndex: Int = 1,
    @SerializedName("PageSize") var pageSize: Int = 20,
    @SerializedName("QuickSearch") var quickSearch: QuickSearch = QuickSearch(),
    @SerializedName("CustomParam") var customParam: CustomParam = CustomParam()
)
