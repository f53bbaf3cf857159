/*
 * Holds a task ID and a parent comment ID, with the parent defaulting to 0.
 */
package vn.cyretro.taskgov.entity.comment

class CustomParamComment (
    var TaskID: Int? = null,
    var ParentComment: Int? = 0
    )
