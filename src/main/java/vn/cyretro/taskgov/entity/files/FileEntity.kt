package vn.cyretro.taskgov.entity.files

/**
 * Names mirror JSON keys for Gson; a renamed property silently stays null. Missing keys stay null
 * too.
 */
class FileEntity(
    var FileName: String? = null,
    var AttachmentID: Long? = null,
    var UserID: String? = null,
    var FileID: String? = null,
    var FileType: String? = null,
    var FileSize: Long? = null,
    var FullName: String? = null,
    var MasterID: Int? = null,
    var MasterType: Int? = null,
    var ModifiedDate: String? = null,
    var ShareUserIDs: String? = null,
    var State: Int? = null,
    var Uploader: String? = null,
    var UploadDate: String? = null,
    var LastDownloadDate: Any? = null,
    var ApplicationCode: Any? = null,
    var EnumTypeFile: Int? = null,
    var TaskID: Int? = null
)
