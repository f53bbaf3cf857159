/*
 * Holds file, task and combination IDs as strings, plus a nullable UseAllChild flag.
 */
package vn.cyretro.taskgov.entity.task

class ShareFileParam(
    var FileIDs: String? = null,
    var TaskIDs: String? = null,
    var UseAllChild: Boolean? = null,
    var CombinationIDs: String? = null,
    var TaskID: Int? = null
)
