/*
 * Gson maps the Icon, Text and IsSelect keys by annotation, while the unannotated ID uses its
 * field name as its key.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.annotations.SerializedName

data class MoreModel (
    @SerializedName("Icon") var icon : Int? = null,
    @SerializedName("Text") var text : String? = null,
    var ID : Int? = null,
    @SerializedName("IsSelect") var isSelect : Boolean? = null
        )
