/*
 * Holds report filter values; only TaskFromType is non-null and starts at 0, while the rest start
 * null.
 */
package vn.cyretro.taskgov.entity.report

data class ReportParam(
    var FromDate: String? = null,
    var OrganizationUnitID: Int? = null,
    var Role: Int? = null,
    var SearchValue: String? = null,
    var TaskType: String? = null,
    var TaskFromType: Int = 0,
    var ToDate: String? = null
)
