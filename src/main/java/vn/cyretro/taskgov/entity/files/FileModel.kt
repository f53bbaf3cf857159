package vn.cyretro.taskgov.entity.files

import android.graphics.Bitmap

import java.io.File

import vn.cyretro.taskgov.entity.task.SaveFileObject
import vn.cyretro.taskgov.enums.FileMimeTypeEnum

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
    var fileMimeType: FileMimeTypeEnum? = null,
    var file: File? = null,
    @Transient var bitmapImage: Bitmap? = null,
    var bucketName: String? = null,
    var linkImageComment: String? = null,
    var isSelected: Boolean? = null,
    var orderNumber: Int? = null,
    var saveFileObject: SaveFileObject? = null
)
