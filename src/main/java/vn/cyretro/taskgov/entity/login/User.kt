/*
 * Holds one user's account, organization, role and project details as Gson reads them from JSON,
 * with each annotated property bound to the key its @SerializedName gives. Properties without that
 * annotation, such as Password, LoginName and RoleCode, are bound by their own names, so renaming
 * them changes which JSON keys they read and write. Every constructor parameter has a default, so
 * Kotlin also generates a no-argument constructor and any key missing from the JSON leaves null,
 * or false for isSelected.
 */
package vn.cyretro.taskgov.entity.login

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Data-class equals, hashCode and copy cover every constructor property, including mutable ones
 * like isSelected and State, so changing one changes equality and the hash of an instance already
 * stored in a hash-based collection.
 */
data class User(
    @SerializedName("Tax")
    var tax: String? = null,
    @SerializedName("TenantName")
    var tenantName: String? = null,
    @SerializedName("JobPositionName")
    var jobPositionName: String? = null,
    @SerializedName("OrganizationUnitName")
    var organizationUnitName: String? = null,
    @SerializedName("OrganizationName")
    var OrganizationName: String? = null,
    @SerializedName("MISACode")
    val mISACode: String? = null,
    @SerializedName("JobTitleName")
    var jobTitleName: String? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("UserName")
    val userName: String? = null,
    @SerializedName("Email")
    var email: String? = null,
    @SerializedName("Quotations")
    val quotations: Quotations? =null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("Applications")
    val applications: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("MISAIDEmail")
    var MISAIDEmail: String? = null,
    @SerializedName("TenantCode")
    val tenantCode: String? = null,
    @SerializedName("OrganizationUnitID")
    val organizationUnitID: Int?=null,
    @SerializedName("Mobile")
    val mobile: String? = null,
    @SerializedName("AuthorizedPerson")
    val authorizedPerson: ArrayList<AuthorizedPersonEntity>?=null,
    var Password: String? = null,
    var LoginName: String? = null,
    var isSelected: Boolean = false,
    var RoleCode: String? = null,
    var AvatarLink: String? = null,
    var IsAdmin: Boolean? = null,
    var RoleType: Int? = null,
    var State: Int? = null,
    var OldRoleName: String?=null,
    var PrivateProject: PrivateProject? = null,
    @SerializedName("AvatarColor")
    var avatarColor: String? = null,
    @SerializedName("PassWarningCode")
    val passWarningCode: Any? = null,
    @SerializedName("ProjectName")
    var projectName: String? = null,
    @SerializedName("ProjectUserID")
    var projectUserID: Int? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,

    @SerializedName("OldData")
    var oldData: Any? = null,

    @SerializedName("IsInvolved")
    var isInvolved: Boolean? = null,

    @SerializedName("RoleID")
    var roleID: String? = null,
    @SerializedName("Avatar")
    var avatar: String? = null,
    @SerializedName("RoleName")
    var roleName: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
    @SerializedName("OldRoleType")
    var oldRoleType: Int? = null,
    @SerializedName("CreatedBy")
    var createdBy: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: String? = null,
    @SerializedName("ModifiedBy")
    var modifiedBy: String? = null


) {

    // Gson skips transient fields by default, so this flag is never read from or written to JSON.
    // Being declared in the body, it is also left out of equals, hashCode, toString and copy, so a
    // copy starts again at true.
    @Transient
    var isUseJobPositionNameToDisplay = true
}
