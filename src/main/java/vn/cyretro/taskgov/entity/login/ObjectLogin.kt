/*
 * Carries user name and password, serialized by Gson as UserName and Password.
 */
package vn.cyretro.taskgov.entity.login

import com.google.gson.annotations.SerializedName

data class ObjectLogin(
    @SerializedName("UserName") var userName: String? = null,
    @SerializedName("Password") var password: String? = null,
)
