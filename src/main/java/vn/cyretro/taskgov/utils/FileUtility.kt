package vn.cyretro.taskgov.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import java.io.File
import java.util.UUID

import vn.cyretro.taskgov.GovApplication

/**
 * Picked files: a content Uri is copied into the cache dir so it can be uploaded as a File.
 */
object FileUtility {

    private val IMAGE_EXTENSIONS = listOf("png", "jpg", "jpeg", "gif", "bmp", "webp")

    /**
     * Where camera photos are written (inside the FileProvider's files path).
     */
    val pathImageProject: String
        get() {
            val dir = File(GovApplication.mInstance.filesDir, "images")
            dir.mkdirs()
            return dir.absolutePath
        }

    fun getFile(context: Context, uri: Uri): File? {
        if (uri.scheme == "file") {
            return uri.path?.let { File(it) }
        }
        val name = getFileName(uri, context)?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: UUID.randomUUID().toString()
        val dir = File(context.cacheDir, UUID.randomUUID().toString())
        dir.mkdirs()
        val file = File(dir, name)
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { inStream ->
            file.outputStream().use { outStream -> inStream.copyTo(outStream) }
        }
        return file
    }

    fun getFileName(uri: Uri, context: Context): String? {
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(index)
                }
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/')
    }

    /**
     * By the extension, e.g. "a.JPG" is an image and "a.pdf" is not.
     */
    fun isImageType(name: String): Boolean {
        return name.substringAfterLast('.', "").lowercase() in IMAGE_EXTENSIONS
    }
}
