/*
 * Holds one item of the server's upload response and turns such items into SaveFileObject
 * attachments. The companion conversion is what ties a freshly uploaded file to the record it
 * belongs to.
 */
package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.enums.ModelSateEnum

/**
 * One uploaded file in the upload response.
 */
data class DataUploadFileEntity(
    @SerializedName("FileID") var fileID: String? = null,
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null
) {
    companion object {
        /**
         * New attachments of master masterID, each in the Insert state.
         */
        fun uploadFilesToSaveFiles(
            masterID: Int?,
            list: List<DataUploadFileEntity>,
            masterType: Int,
            enumTypeFile: Int
        ): ArrayList<SaveFileObject> {
            // Copies the four file fields and stamps the same masterID, masterType and
            // enumTypeFile on every item; an empty list gives an empty ArrayList, and fields not
            // set here, such as AttachmentID, stay null.
            return ArrayList(list.map {
                SaveFileObject(
                    fileID = it.fileID,
                    fileName = it.fileName,
                    fileType = it.fileType,
                    fileSize = it.fileSize,
                    masterID = masterID,
                    masterType = masterType,
                    enumTypeFile = enumTypeFile,
                    state = ModelSateEnum.Insert.code
                )
            })
        }
    }
}
