/*
 * Holds one user record that Gson fills from JSON, covering contact details, organization unit,
 * job title, role and permission flags, plus a local isSelectBoss flag that stays false by
 * default.
 */
package vn.cyretro.taskgov.entity.calendar

import com.google.gson.annotations.SerializedName

data class BossEntity(
    @SerializedName("UserID") var userID: String? = null,
    var MISAIDEmail: String? = null,
    var UserName: String? = null,
    var MISAID: String? = null,
    var FirstName: String? = null,
    var LastName: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    var Email: String? = null,
    var WorkPhone: Any? = null,
    var Mobile: String? = null,
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    var Status: Int? = null,
    var Birthday: Any? = null,
    var Gender: Any? = null,
    var Address: Any? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    var JobTitleID: Int? = null,
    var GroupName: Any? = null,
    var GroupID: Any? = null,
    var RoleType: Int? = null,
    var IsSettingSchedule: Boolean? = null,
    var IsImport: Boolean? = null,
    var IsUserManagement: Boolean? = null,
    var IsSettingUser: Boolean? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var EditVersion: String? = null,
    var IsImportTaskGeneral: Boolean? = null,
    var IsImportTaskUnit: Boolean? = null,
    var IsImportTaskUnexpected: Boolean? = null,
    var IsHandOverTask: Boolean? = null,
    var isSelectBoss : Boolean = false
)
