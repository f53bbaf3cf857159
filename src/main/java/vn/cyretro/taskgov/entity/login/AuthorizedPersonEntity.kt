package vn.cyretro.taskgov.entity.login

import com.google.gson.annotations.SerializedName

/**
 * A person who authorized the current user to assign tasks in their name (the Create* fields).
 */
data class AuthorizedPersonEntity(
    @SerializedName("AuthorizedPersonID") var authorizedPersonID: Int? = null,
    @SerializedName("CreateUserID") var createUserID: String? = null,
    @SerializedName("CreateUserName") var createUserName: String? = null,
    @SerializedName("CreateEmail") var createEmail: String? = null,
    @SerializedName("CreateOrganizationUnitID") var createOrganizationUnitID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("Email") var email: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("CreateOrganizationUnitName") var createOrganizationUnitName: String? = null,
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    @SerializedName("CreateJobTitleName") var createJobTitleName: String? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    @SerializedName("CreatedBy") var createdBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    @SerializedName("ModifiedBy") var modifiedBy: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("FromDate") var fromDate: String? = null,
    @SerializedName("ToDate") var toDate: String? = null,
    @Transient var isItemSelected: Boolean = false
)
