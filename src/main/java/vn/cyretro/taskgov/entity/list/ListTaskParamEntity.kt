/*
 * Gathers the paging, unit, status, role, date-range and search values sent to fetch the task
 * list, and Gson uses each @SerializedName as the JSON key.
 */
package vn.cyretro.taskgov.entity.list

import com.google.gson.annotations.SerializedName

/**
 * Param để call api lấy danh sách công việc
 */
data class ListTaskParamEntity(
    var PageSize: Int = 30,
    @SerializedName("PageIndex") var pageIndex: Int = 1,
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    @SerializedName("Status") var status:String?=null,
    @SerializedName("TaskType") var taskType: String? = null,
    @SerializedName("RoleType") var roleType: Int?=null,
    @SerializedName("EndDateType") var endDateType: Int? = null,
    @SerializedName("FromEndDate") var fromEndDate: String? = null,
    @SerializedName("ToEndDate") var toEndDate: String? = null,
    @SerializedName("StartDateType") var startDateType: Int? = null,
    @SerializedName("FromStartDate") var fromStartDate: String? = null,
    @SerializedName("ToStartDate") var toStartDate: String? = null,
    @SerializedName("ApprovalSendDateType") var approvalSendDateType: Int? = null,
    @SerializedName("FromApprovalSendDate") var fromApprovalSendDate: String? = null,
    @SerializedName("ToApprovalSendDate") var toApprovalSendDate: String? = null,
    @SerializedName("TaskFromType") var taskFromType: Int = 0,
    @SerializedName("SearchValue") var searchValue: String? = null
) {
    /**
     * Passing 30 keeps the no-arg form equal to the defaults: page size 30, page index 1,
     * task-from type 0 and every other field null.
     */
    constructor() : this(30)
}
