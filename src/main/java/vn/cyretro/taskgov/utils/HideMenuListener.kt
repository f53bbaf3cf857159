/*
 * Sets a view to GONE when an animator ends, so it stops taking layout space.
 */
package vn.cyretro.taskgov.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideMenuListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
