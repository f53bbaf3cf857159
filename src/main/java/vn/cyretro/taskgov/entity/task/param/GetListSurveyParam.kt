/*
 * Carries survey-list request fields, each null by default; DeviceType is a String here.
 */
package vn.cyretro.taskgov.entity.task.param

data class GetListSurveyParam(
    var DeviceType: String? = null,
    var UserType: Int? = null,
    var PhoneNumber: String? = null,
    var Email: String? = null,
    var TaxCode: String? = null,
    var BudgetCode: String? = null,
    var CompanyCode: String? = null
)
