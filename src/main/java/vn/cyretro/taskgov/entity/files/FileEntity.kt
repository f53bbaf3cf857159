/*
 * Describes one stored file's metadata as Gson reads it from JSON, with keys from @SerializedName
 * or, for ShareUserIDs, State and TaskID, from the property name itself.
 */
package vn.cyretro.taskgov.entity.files

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so absent keys stay null, and LastDownloadDate and
 * ApplicationCode are typed Any, so Gson stores whatever JSON value type arrives.
 */
class FileEntity(
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("AttachmentID") var attachmentID: Long? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FileID") var fileID: String? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("MasterID") var masterID: Int? = null,
    @SerializedName("MasterType") var masterType: Int? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ShareUserIDs: String? = null,
    var State: Int? = null,
    @SerializedName("Uploader") var uploader: String? = null,
    @SerializedName("UploadDate") var uploadDate: String? = null,
    @SerializedName("LastDownloadDate") var lastDownloadDate: Any? = null,
    @SerializedName("ApplicationCode") var applicationCode: Any? = null,
    @SerializedName("EnumTypeFile") var enumTypeFile: Int? = null,
    var TaskID: Int? = null
)
