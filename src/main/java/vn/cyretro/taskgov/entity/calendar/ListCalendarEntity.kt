package vn.cyretro.taskgov.entity.calendar

import com.google.gson.annotations.SerializedName

/**
 * Entity calendar get in internet
 */
data class ListCalendarEntity(
    @SerializedName("ScheduleID") var scheduleID: Int? = null,
    var StartDate: String? = null,
    @SerializedName("FromDate") var fromDate: String? = null,
    @SerializedName("ToDate") var toDate: String? = null,
    @SerializedName("ScheduleName") var scheduleName: String? = null,
    var Content: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("UserID") var userID: String? = null,
    var Location: String? = null,
    @SerializedName("StartTime") var startTime: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    var JobTitleName: String? = null,
    @SerializedName("Address") var address: String? = null,

    @SerializedName("Combination") var combination: String? = null,

    var isAddItem : Boolean = false
)
