package vn.cyretro.taskgov.entity.comment

/**
 * By default this asks for the first page of up to 20 users.
 */
class ParamGetMentionUser(
    var CustomParam: CustomParamGetMention? = null,
    var PageSize: Int = 20,
    var PageIndex: Int = 1
)
