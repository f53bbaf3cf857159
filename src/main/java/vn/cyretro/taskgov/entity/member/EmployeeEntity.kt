package vn.cyretro.taskgov.entity.member

import vn.cyretro.taskgov.customview.recyclerviews.Model
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.enums.ModelSateEnum

data class EmployeeEntity(
    var UserID: String? = null,
    var FullName: String? = null,
    var OrganizationUnitID: Int? = null,
    var OrganizationUnitName: String? = null,
    var JobTitleID: Int? = null,
    var JobTitleName: String? = null,
    var Email: String? = null,
    var CombinationID: Int? = null,
    var Selected: Boolean = true,
    var State: Int? = ModelSateEnum.None.code,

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

    var Lenght: Int = 0
        set(value) {
            field = value
            // The field is stored first so the recomputation reads the new value. The end is
            // inclusive: start 3 and length 4 give 6, and length 0 gives start minus 1.
            EndPosition = StartPosition + Lenght - 1
        }

    var StartPosition: Int = 0
        set(value) {
            field = value
            EndPosition = StartPosition + Lenght - 1
        }

    /**
     * Only the two setters write this. It stays 0 until one of them runs, although the formula
     * gives -1 for zero length.
     */
    var EndPosition: Int = 0
        private set

    /**
     * Copies only these seven fields and leaves the rest unchanged. Returns this so the call can
     * be chained after construction.
     */
    fun initWithData(entity: BossEntity) : EmployeeEntity {
        this.UserID = entity.UserID
        this.FullName = entity.FullName
        this.OrganizationUnitID = entity.OrganizationUnitID
        this.OrganizationUnitName = entity.OrganizationUnitName
        this.JobTitleID = entity.JobTitleID
        this.JobTitleName = entity.JobTitleName
        this.Email = entity.Email
        return this
    }

}
