/*
 * Carries survey-link request fields; every field defaults to null, so callers set only those they
 * need.
 */
package vn.cyretro.taskgov.entity.task.param

data class GetLinkSurveyParam(
    var DeviceType: Int? = null,
    var ApplicationUrl: String? = null,
    var ApplicationCode: String? = null,
    var SurveyID: String? = null,
    var PhoneNumber: String? = null,
    var Email: String? = null,
)
