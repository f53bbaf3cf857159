/*
 * Represents an organization unit, optionally carrying a user's name and job title, plus a local
 * selection flag.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties such as IsParent and Address map to JSON keys spelled exactly as their
 * names.
 */
data class OrganizationEntity(
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int = 0,
    var OrganizationUnitCode: String? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    @SerializedName("MISACode") var mISACode: String? = null,
    @SerializedName("ParentID") var parentID: Int? = null,
    var ParentName: String? = null,
    var Address: String? = null,
    var IsParent: Int = 0,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("JobTitleID") var jobTitleID: Int? = null,
    var selected: Boolean = false,
) {
    /**
     * True only when IsParent equals 1, so 0, 2 or -1 all give false.
     */
    val isParent: Boolean
        get() = IsParent == 1
}
