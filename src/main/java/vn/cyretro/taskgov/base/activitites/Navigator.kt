package vn.cyretro.taskgov.base.activitites

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Moves between the screens of one activity: its fragments, other activities and web pages.
 */
class Navigator(private val activity: AppCompatActivity) {

    fun replaceFragment(containerId: Int, fragment: Fragment, addToBackStack: Boolean, animationType: Int, tag: String? = null) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (animationType != 0) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        transaction.replace(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    fun addFragment(containerId: Int, fragment: Fragment, addToBackStack: Boolean, animationType: Int, tag: String? = null) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (animationType != 0) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        transaction.add(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Goes back one fragment; with none stacked, closes the activity.
     */
    fun popFragment() {
        if (activity.supportFragmentManager.backStackEntryCount > 0) {
            activity.supportFragmentManager.popBackStack()
        } else {
            activity.finish()
        }
    }

    fun openUrl(url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun startActivity(activityClass: Class<*>) {
        activity.startActivity(Intent(activity, activityClass))
    }

    /**
     * Opens the activity as the only one of a new task, so Back cannot return to this one.
     */
    fun startActivityAtRoot(activityClass: Class<*>) {
        val intent = Intent(activity, activityClass)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }
}
