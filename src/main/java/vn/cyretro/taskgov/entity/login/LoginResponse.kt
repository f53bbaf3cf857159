package vn.cyretro.taskgov.entity.login

import com.google.gson.annotations.SerializedName

/**
 * Login result. SubCode 9 also counts as a success.
 */
class LoginResponse(
    @SerializedName("Success")
    var success: Boolean = false,
    @SerializedName("SubCode")
    var subCode: Int? = null,
    @SerializedName("UserMessage")
    var userMessage: String? = null,
    @SerializedName("Data")
    var data: LoginData? = null
) {
    class LoginData(
        @SerializedName("User")
        var user: User? = null
    )

    /**
     * The server's message for a failed login, or "" when there is none.
     */
    fun errorSubCode(): String = userMessage ?: ""
}
