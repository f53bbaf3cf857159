/*
 * Holds one page of report rows as Gson reads it: the key PageData fills pageData, and the other
 * fields match JSON keys by their own names.
 */
package vn.cyretro.taskgov.entity.report

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DataReportEntity(
    var CustomData: Any? = null,
    @SerializedName("PageData") var pageData: ArrayList<ReportEntity>? = null,
    var SummaryData: Any? = null,
    var Total: Int? = null,
)
