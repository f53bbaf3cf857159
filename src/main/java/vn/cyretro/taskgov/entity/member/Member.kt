package vn.cyretro.taskgov.entity.member

import com.google.gson.annotations.SerializedName

/**
 * The user an avatar colour is kept for.
 */
data class Member(
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("AvatarColor") var avatarColor: String? = null
)
