/*
 * Holds the nullable, mutable fields that describe one file to save: its size, its type, the
 * record it belongs to and the users it is shared with.
 */
package vn.cyretro.taskgov.entity.task

import vn.cyretro.taskgov.enums.ModelSateEnum

/**
 * MasterType defaults to the Insert code from ModelSateEnum, and State defaults to 1.
 */
class SaveListFileParam(
    var ConfigClone: ObjectFileConfig? = null,
    var FileID: String? = null,
    var FileName: String? = null,
    var FileSize: Long? = null,
    var FileType: String? = null,
    var MasterType: Int? = ModelSateEnum.Insert.code,
    var MasterID: Int? = null,
    var TaskID: Int? = null,
    var State: Int? = 1,
    var ShareUserIDs: String? = null,
    var FullName: String? = null,
    var ModifiedDate: String? = null
)
