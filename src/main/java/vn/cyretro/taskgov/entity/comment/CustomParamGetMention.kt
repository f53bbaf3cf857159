package vn.cyretro.taskgov.entity.comment

/**
 * Sent as ParamGetMentionUser.CustomParam; TaskID stays null unless set.
 */
class CustomParamGetMention(
    var TaskID: Int? = null
)
