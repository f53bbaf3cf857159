/*
 * A ViewPager that ignores swipes until setSwipePagingEnabled(true) is called; while disabled,
 * both touch hooks return false, so drags are neither intercepted nor consumed and child views
 * still get them.
 */
package vn.cyretro.taskgov.customview.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewpager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * Defaults to false, so swiping starts disabled.
     */
    private var swipeEnabled: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    fun setSwipePagingEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }
}
