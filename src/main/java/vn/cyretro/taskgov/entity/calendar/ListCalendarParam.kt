package vn.cyretro.taskgov.entity.calendar

import com.google.gson.annotations.SerializedName

/**
 * Param for get list calendar
 */
data class ListCalendarParam(
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("UserIDLeaders") var userIDLeaders: String? = null,
    @SerializedName("FromDate") var fromDate: String? = null,
    @SerializedName("ToDate") var toDate: String? = null,
    var PageIndex: Int? = 0,
    var PageSize: Int = 10
)
