/*
 * Identifies a task comment; State defaults to ModelSateEnum's Delete code.
 */
package vn.cyretro.taskgov.entity.comment

import vn.cyretro.taskgov.enums.ModelSateEnum

class ParamDeleteComment(
    var TaskCommentID: Int? = null,
    var TaskID: Int? = null,
    var State:Int = ModelSateEnum.Delete.code,
    var CommentContent: String? = null
)
