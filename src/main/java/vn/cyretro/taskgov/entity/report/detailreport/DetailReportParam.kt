package vn.cyretro.taskgov.entity.report.detailreport

/**
 * Every field defaults to null; nothing here checks PageIndex or PageSize ranges.
 */
data class DetailReportParam(
    var CustomParam: CustomParam? = null,
    var PageIndex: Int? = null,
    var PageSize: Int? = null,
    var Sort: String? = null,
    var UseSp: Boolean? = null
)
