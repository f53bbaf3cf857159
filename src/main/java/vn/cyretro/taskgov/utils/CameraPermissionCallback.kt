/*
 * Opens the camera to take a photo, run as a no-argument callback. When a file is given, the
 * camera app is told to write the photo there, and the result comes back to the fragment under
 * TAKE_IMAGE_CODE.
 */
package vn.cyretro.taskgov.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.File
import vn.cyretro.taskgov.base.activitites.BaseActivity

class CameraPermissionCallback(private val file: File?, private val fragment: Fragment) :
    Function0<Unit> {
    override fun invoke() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (file != null) {
                val photoURI: Uri =
                    GovCommon.getUriFromFileProvider(fragment.activity!!, file!!)
                // Each activity that can handle the capture intent gets read and write access to
                // the Uri, so whichever camera app runs can write the photo.
                for (resInfo in (fragment.activity as BaseActivity<*>).packageManager.queryIntentActivities(
                    takePictureIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )) {
                    val packageName = resInfo.activityInfo.packageName
                    (fragment.activity as BaseActivity<*>).grantUriPermission(
                        packageName, photoURI,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }

            fragment.startActivityForResult(takePictureIntent, GovConstant.TAKE_IMAGE_CODE)
        } catch (ex: Exception) {
            // Any failure, such as no camera app or no attached activity, is only printed, so
            // nothing starts.
            ex.printStackTrace()
        }
    }

}
