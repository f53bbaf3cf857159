package vn.cyretro.taskgov.utils.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells when the soft keyboard opens or closes: the window's visible part then shrinks or grows
 * by more than a sixth of the screen.
 */
object KeyboardVisibilityEvent {
    fun setEventListener(activity: Activity, listener: (Boolean) -> Unit) {
        val root: View = activity.findViewById(android.R.id.content)
        var wasOpen = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val screenHeight = root.rootView.height
            val isOpen = screenHeight > 0 && screenHeight - visible.height() > screenHeight / 6
            if (isOpen != wasOpen) {
                wasOpen = isOpen
                listener.invoke(isOpen)
            }
        }
    }
}
