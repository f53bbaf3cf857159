/*
 * Carries a schedule entry's fields to or from JSON through Gson, each nullable and defaulting to
 * null; properties without @SerializedName, such as FullName and Address, use their Kotlin names
 * as keys.
 */
package vn.cyretro.taskgov.entity.calendar

import com.google.gson.annotations.SerializedName

data class AddEditCalendarParam(
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("Content") var content: String? = null,
    @SerializedName("StartTime") var startTime: String? = null,
    @SerializedName("Location") var location: String? = null,
    @SerializedName("State") var state: Int? = null,
    var FullName: String? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("ScheduleID") var scheduleID: Int? = null,
    var StartTimeDate: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    var Address: String? = null,
)
