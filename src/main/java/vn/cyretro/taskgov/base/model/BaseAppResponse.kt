package vn.cyretro.taskgov.base.model

import com.google.gson.annotations.SerializedName

/**
 * The envelope of the backend's answers.
 */
open class BaseAppResponse<T> {
    @SerializedName("Success")
    var success: Boolean = false

    @SerializedName("SubCode")
    var subCode: Int? = null

    @SerializedName("UserMessage")
    var userMessage: String? = null

    @SerializedName("Data")
    var data: T? = null
}
