package vn.cyretro.taskgov.entity

data class OrganizationEntity(
    var OrganizationUnitID: Int = 0,
    var OrganizationUnitCode: String? = null,
    var OrganizationUnitName: String? = null,
    var MISACode: String? = null,
    var ParentID: Int? = null,
    var ParentName: String? = null,
    var Address: String? = null,
    var IsParent: Int = 0,
    var UserID: String? = null,
    var FullName: String? = null,
    var JobTitleName: String? = null,
    var JobTitleID: Int? = null,
    var selected: Boolean = false,
) {
    /**
     * IsParent is an integer flag, and only exactly 1 counts as a parent. Any other value,
     * including 0, does not.
     */
    fun isParent(): Boolean {
        return IsParent == 1
    }
}
