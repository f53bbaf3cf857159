/*
 * Wraps a CustomParam together with paging and sorting settings to form one detail report request
 * that Gson can serialize.
 */
package vn.cyretro.taskgov.entity.report.detailreport

import com.google.gson.annotations.SerializedName

/**
 * Gson writes customParam as a nested JSON object under the key CustomParam; nothing here checks
 * the range of the page values.
 */
data class DetailReportParam(
    @SerializedName("CustomParam") var customParam: CustomParam? = null,
    @SerializedName("PageIndex") var pageIndex: Int? = null,
    @SerializedName("PageSize") var pageSize: Int? = null,
    @SerializedName("Sort") var sort: String? = null,
    @SerializedName("UseSp") var useSp: Boolean? = null
)
