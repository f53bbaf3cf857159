package vn.cyretro.taskgov.entity.task.param

/**
 * Param khi huỷ thống kê
 */

data class CancelCountSurveyParam(
    var DeviceType: Int? = null,
    var ApplicationUrl: Int? = null,
    var ApplicationCode: String? = null,
    var SurveyID: String? = null,
    var PhoneNumber: String? = null,
    var Email: String? = null
)
