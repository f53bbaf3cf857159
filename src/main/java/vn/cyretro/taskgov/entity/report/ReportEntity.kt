/*
 * Describes one report row as Gson reads it: several Int counts, a name, unit and user IDs, and a
 * chart flag.
 */
package vn.cyretro.taskgov.entity.report

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON leaves its field null, or false
 * for isShowChart; STT has no SerializedName, so its key is matched as written.
 */
data class ReportEntity(
    @SerializedName("Complete") var complete: Int? = null,
    @SerializedName("CompletionLate") var completionLate: Int? = null,
    @SerializedName("InComplete") var inComplete: Int? = null,
    @SerializedName("InCompleteLate") var inCompleteLate: Int? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("NotCompleted") var notCompleted: Int? = null,
    @SerializedName("OrderBy") var orderBy: Int? = null,
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    var STT: Int? = null,
    @SerializedName("Total") var total: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("IsShowChart") var isShowChart:Boolean? = false
)
