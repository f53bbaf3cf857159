package vn.cyretro.taskgov.entity.calendar

import com.google.gson.annotations.SerializedName

/**
 * Quick search in list calendar
 */
data class QuickSearch(
    @SerializedName("SearchValue") var searchValue: String? = ""
)
