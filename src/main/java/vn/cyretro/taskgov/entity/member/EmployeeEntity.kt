/*
 * Holds one employee record that Gson fills from capitalized JSON keys, plus selection flags,
 * group membership and audit fields. The length and start-position setters keep EndPosition in
 * step as the inclusive index of the last covered position. initWithData overwrites the identity
 * and job fields with those of a BossEntity.
 */
package vn.cyretro.taskgov.entity.member

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.customview.recyclerviews.Model
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.enums.ModelSateEnum

data class EmployeeEntity(
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    @SerializedName("JobTitleID") var jobTitleID: Int? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("Email") var email: String? = null,
    var CombinationID: Int? = null,
    var Selected: Boolean = true,
    @SerializedName("State") var state: Int? = ModelSateEnum.None.code,

    var TaskID: Int? = null,
    var isItemSelected: Boolean = false,
    var GroupDetailID: Int? = null,
    var GroupID: Int? = null,
    var OrganizationUnitUserID: Int? = null,
    var OrganizationUnitUserName: String? = null,
    var GroupDetailType: Int? = null,
    var GroupName: String? = null,
    var IsOrganization: Any? = null,

    var CreatedBy: String? = null,
    var CreatedDate: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null
) : Model() {

    /**
     * Each assignment recomputes EndPosition from the current start, e.g. start 5 and length 3
     * give 7.
     */
    @SerializedName("Lenght") var lenght: Int = 0
        set(value) {
            field = value
            EndPosition = startPosition + lenght - 1
        }

    @SerializedName("StartPosition") var startPosition: Int = 0
        set(value) {
            field = value
            EndPosition = startPosition + lenght - 1
        }

    /**
     * Only the two setters above write this, so it changes whenever lenght or startPosition is
     * assigned.
     */
    var EndPosition: Int = 0
        private set

    /**
     * Copies seven fields, leaves all others unchanged and returns this instance so the call can
     * be chained.
     */
    fun initWithData(entity: BossEntity) : EmployeeEntity {
        this.userID = entity.userID
        this.fullName = entity.fullName
        this.organizationUnitID = entity.organizationUnitID
        this.organizationUnitName = entity.organizationUnitName
        this.jobTitleID = entity.JobTitleID
        this.jobTitleName = entity.jobTitleName
        this.email = entity.Email
        return this
    }

}
