package vn.cyretro.taskgov.base.model

import com.google.gson.annotations.SerializedName

/**
 * The envelope's success flag, for responses that declare their own Data.
 */
open class BaseResponse {
    @SerializedName("Success")
    var success: Boolean = false

    @SerializedName("SubCode")
    var subCode: Int? = null

    @SerializedName("UserMessage")
    var userMessage: String? = null
}
