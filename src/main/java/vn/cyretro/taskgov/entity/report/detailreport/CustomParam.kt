package vn.cyretro.taskgov.entity.report.detailreport

/**
 * All fields default to null, so callers set only the filters they need; dates stay unchecked
 * strings.
 */
data class CustomParam(
    var FromDate: String? = null,
    var OrganizationUnitID: Int? = null,
    var Role: Int? = null,
    var SearchOrganizationUnitID: Int? = null,
    var SearchUserID: String? = null,
    var SearchValue: String? = null,
    var Status: Int? = null,
    var TaskType: String? = null,
    var TaskFromType: Int? = null,
    var ToDate: String? = null
)
