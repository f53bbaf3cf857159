package vn.cyretro.taskgov.entity.list

/**
 * Param để call api lấy danh sách công việc
 */
data class ListTaskParamEntity(
    var PageSize: Int = 30,
    var PageIndex: Int = 1,
    var OrganizationUnitID: Int? = null,
    var Status:String?=null,
    var TaskType: String? = null,
    var RoleType: Int?=null,
    var EndDateType: Int? = null,
    var FromEndDate: String? = null,
    var ToEndDate: String? = null,
    var StartDateType: Int? = null,
    var FromStartDate: String? = null,
    var ToStartDate: String? = null,
    var ApprovalSendDateType: Int? = null,
    var FromApprovalSendDate: String? = null,
    var ToApprovalSendDate: String? = null,
    var TaskFromType: Int = 0,
    var SearchValue: String? = null
) {
    /**
     * Same as all defaults: 30 items per page, first page, TaskFromType 0, every filter null.
     */
    constructor() : this(30)
}
