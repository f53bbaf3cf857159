/*
 * Holds the filter values for a detail report request as an object Gson can serialize, writing
 * each property under the capitalized JSON key named in its annotation.
 */
package vn.cyretro.taskgov.entity.report.detailreport

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers set only the filters they need; Gson
 * leaves null fields out of the output unless serializeNulls is enabled.
 */
data class CustomParam(
    @SerializedName("FromDate") var fromDate: String? = null,
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    @SerializedName("Role") var role: Int? = null,
    @SerializedName("SearchOrganizationUnitID") var searchOrganizationUnitID: Int? = null,
    @SerializedName("SearchUserID") var searchUserID: String? = null,
    @SerializedName("SearchValue") var searchValue: String? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("TaskType") var taskType: String? = null,
    @SerializedName("TaskFromType") var taskFromType: Int? = null,
    @SerializedName("ToDate") var toDate: String? = null
)
