package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

/**
 * An attachment as the server stores it (the upload result and the items of Attachments).
 */
data class SaveFileObject(
    @SerializedName("AttachmentID") var attachmentID: Long? = null,
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null,
    @SerializedName("MasterID") var masterID: Int? = null,
    @SerializedName("MasterType") var masterType: Int? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("EnumTypeFile") var enumTypeFile: Int? = null,
    @SerializedName("ApplicationCode") var applicationCode: Any? = null,
    @SerializedName("LastDownloadDate") var lastDownloadDate: Any? = null,
    @SerializedName("Uploader") var uploader: String? = null,
    @SerializedName("UploadDate") var uploadDate: String? = null,
    @SerializedName("FileID") var fileID: String? = null
)
