package vn.cyretro.taskgov.customview.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * LinearLayout that lets a listener see every touch before its children do. The listener's
 * result decides whether the touch is taken from the children.
 */
class TouchLayout : LinearLayout {
    private var onInterceptTouchEventListener: OnInterceptTouchEventListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnInterceptTouchEventListener(listener: OnInterceptTouchEventListener?) {
        this.onInterceptTouchEventListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return onInterceptTouchEventListener?.onInterceptTouchEvent(ev) == true || super.onInterceptTouchEvent(ev)
    }

    interface OnInterceptTouchEventListener {
        fun onInterceptTouchEvent(ev: MotionEvent?): Boolean
    }
}
