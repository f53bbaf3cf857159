/*
 * Maps one project entry read by Gson onto nullable fields; keys missing from the JSON stay null.
 */
package vn.cyretro.taskgov.entity.login

import com.google.gson.annotations.SerializedName

/**
 * All fields are val, so use copy() to change one.
 */
data class PrivateProject(
    @SerializedName("ProjectName")
    val projectName: String? = null,
    @SerializedName("ProjectID")
    val projectID: Int? = null,
    @SerializedName("Icon")
    val icon: String? = null,
    @SerializedName("IconColor")
    val iconColor: String? = null,
)
