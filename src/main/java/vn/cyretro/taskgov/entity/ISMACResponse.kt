/*
 * A notification record for Gson, where @SerializedName maps the capitalized JSON keys
 * NotificationID, Title and Content, all nullable.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.customview.recyclerviews.Model

data class ISMACResponse(
    @SerializedName("NotificationID") var NotificationID : String? = null,
    @SerializedName("Title") var Title: String? = null,
    @SerializedName("Content") var Content: String? = null) : Model()
