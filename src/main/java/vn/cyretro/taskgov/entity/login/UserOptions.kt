/*
 * Holds a user's display options as Gson reads them; any key the JSON lacks stays null.
 */
package vn.cyretro.taskgov.entity.login

import com.google.gson.annotations.SerializedName

/**
 * Only MobileWidget is var, so it alone can change after parsing.
 */
data class UserOptions(
    @SerializedName("Background")
    val background: String? = null,
    @SerializedName("Widget")
    val widget: String? = null,
    @SerializedName("IsUsed")
    val isUsed: String? = null,
    @SerializedName("IsShowQuotations")
    val isShowQuotations: Boolean? = null,
    @SerializedName("MobileWidget")
    var MobileWidget: String? = null,
)
