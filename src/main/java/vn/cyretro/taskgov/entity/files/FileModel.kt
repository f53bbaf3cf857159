package vn.cyretro.taskgov.entity.files

import android.graphics.Bitmap

import java.io.File

import vn.cyretro.taskgov.entity.task.SaveFileObject
import vn.cyretro.taskgov.enums.FileMimeTypeEnum
import vn.cyretro.taskgov.utils.FileUtility

/**
 * A file shown or picked in the app: a local file or bitmap before upload, the saved attachment
 * (saveFileObject) after it. fileType is an EFileType code. The bitmap is transient, so a JSON
 * copy keeps only the file.
 */
data class FileModel(
    var fileId: String? = null,
    var userID: String? = null,
    var fileName: String? = null,
    var fileType: Int? = null,
    var file: File? = null,
    @Transient var bitmapImage: Bitmap? = null,
    var bucketName: String? = null,
    var linkImageComment: String? = null,
    var isSelected: Boolean? = null,
    var orderNumber: Int? = null,
    var saveFileObject: SaveFileObject? = null
) {
    /** As set, or else from the file name's extension. */
    var fileMimeType: FileMimeTypeEnum? = null
        get() = field ?: fileName?.let {
            when (it.substringAfterLast('.', "").lowercase()) {
                "pdf" -> FileMimeTypeEnum.PDF
                "doc", "docx" -> FileMimeTypeEnum.DOC
                "xls", "xlsx" -> FileMimeTypeEnum.EXCEL
                "ppt", "pptx" -> FileMimeTypeEnum.POWERPOINT
                else -> if (FileUtility.isImageType(it)) FileMimeTypeEnum.IMAGE else FileMimeTypeEnum.UNKNOWN
            }
        }
}
