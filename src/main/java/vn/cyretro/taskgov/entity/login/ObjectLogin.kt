package vn.cyretro.taskgov.entity.login

/**
 * Without SerializedName, Gson uses the capitalised property names themselves as JSON keys.
 */
data class ObjectLogin(
    var UserName: String? = null,
    var Password: String? = null,
)
