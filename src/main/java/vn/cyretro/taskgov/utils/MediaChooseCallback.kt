/*
 * Runs after a permission request and opens a chooser for GovCommon's file-pick intent. The picked
 * file comes back to the fragment under CHOOSE_FILE_CODE.
 */
package vn.cyretro.taskgov.utils

import android.content.Intent
import androidx.fragment.app.Fragment
import com.tbruyelle.rxpermissions2.Permission

class MediaChooseCallback(private val fragment: Fragment) : Function1<Permission, Unit> {
    override fun invoke(p1: Permission) {
        // A denied permission does nothing at all.
        if (p1.granted) {
            val intent =
                GovCommon.createIntentChooseFile()
            try {
                fragment.startActivityForResult(
                    Intent.createChooser(intent, "Choose File"),
                    GovConstant.CHOOSE_FILE_CODE
                )
            } catch (ex: Exception) {
                // If no app can pick files, the error is only printed.
                ex.printStackTrace()
            }
        }
    }

}
