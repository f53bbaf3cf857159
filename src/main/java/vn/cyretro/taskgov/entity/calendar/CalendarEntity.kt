/*
 * Models one schedule entry that Gson maps from capitalised JSON keys, and is Serializable so it
 * can be passed whole; initWithData copies core fields from a ContentCalendarObject and returns
 * the same instance for chaining.
 */
package vn.cyretro.taskgov.entity.calendar

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import vn.cyretro.taskgov.ui.main.calendar.binder.child.ContentCalendarObject

class CalendarEntity : Serializable {
    @SerializedName("FromDate") var fromDate: String? = null
    @SerializedName("ToDate") var toDate: String? = null

    @SerializedName("UserID")
    var userID: String? = null

    @SerializedName("FullName")
    var fullName: String? = null

    @SerializedName("Combination")
    var combination: String? = null

    @SerializedName("ScheduleName")
    var scheduleName: String? = null

    @SerializedName("CreatedUserID")
    var createdUserID: String? = null

    @SerializedName("Address")
    var address: String? = null

    @SerializedName("OrganizationUnitName")
    var organizationUnitName: String? = null

    @SerializedName("OrganizationUnitID")
    var organizationUnitID: Int? = null

    @SerializedName("JobtitleName")
    var jobTitleName: String? = null

    /**
     * Defaults to true, so an entry whose JSON has no EditPermission key stays editable.
     */
    @SerializedName("EditPermission")
    var editPermission: Boolean? = true
    @SerializedName("ScheduleID") var scheduleID: Int? = 0
    var EditVersion: String? = null
    @SerializedName("State") var state: Int = 1
    var IsDraft = false
    @SerializedName("AttachmentID") var attachmentID: String? = null
    @SerializedName("AttachmentName") var attachmentName: String? = null
    var IsSelected: Boolean = false
    var isAddItem: Boolean = false
    /**
     * Overwrites only the six fields below, leaving IDs, user and state untouched.
     */
    fun initWithData(obj: ContentCalendarObject): CalendarEntity {
        scheduleID = obj.scheduleID
        scheduleName = obj.scheduleName
        fromDate = obj.fromDate
        toDate = obj.toDate
        address = obj.location
        combination = obj.combination
        return this
    }
}
