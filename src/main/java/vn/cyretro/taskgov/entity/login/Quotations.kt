/*
 * Holds one quotation's author and text, read by Gson from Author and QuotationsText.
 */
package vn.cyretro.taskgov.entity.login

import com.google.gson.annotations.SerializedName

data class Quotations(
    @SerializedName("Author")
    val author: String? = null,
    @SerializedName("QuotationsText")
    val quotationsText: String? = null,
)
