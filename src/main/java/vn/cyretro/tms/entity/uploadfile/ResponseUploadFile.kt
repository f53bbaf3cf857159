/*
 * Maps the server's JSON reply to a file upload through Gson, with each property bound to a
 * capitalized key by @SerializedName; every field is nullable with a null default, so keys absent
 * from the reply stay null instead of failing parsing.
 */
package vn.cyretro.tms.entity.uploadfile

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.entity.task.DataUploadFileEntity

data class ResponseUploadFile(
    @SerializedName("SystemMessage")
    val systemMessage: Any? = null,
    @SerializedName("GetLastData")
    val getLastData: Boolean? = null,
    @SerializedName("UserMessage")
    val userMessage: Any? = null,
    @SerializedName("Data")
    val `data`: List<DataUploadFileEntity>? = null,
    @SerializedName("ValidateInfo")
    val validateInfo: List<Any>? = null,
    @SerializedName("SubCode")
    val subCode: Int? = null,
    @SerializedName("ServerTime")
    val serverTime: String? = null,
    @SerializedName("Code")
    val code: Int? = null,
    @SerializedName("Success")
    val success: Boolean? = null
)
