package vn.cyretro.taskgov.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup showing getLayout(): onCreate, then initView and onViewCreated with the inflated view.
 */
abstract class BasePopupWindow(val context: Context) : PopupWindow(context) {
    init {
        @Suppress("LeakingThis")
        setUp()
    }

    private fun setUp() {
        onCreate()
        val rootView: View = LayoutInflater.from(context).inflate(getLayout(), null)
        contentView = rootView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView(rootView)
        onViewCreated(rootView)
    }

    abstract fun getLayout(): Int

    abstract fun onCreate()

    abstract fun initView(rootView: View)

    abstract fun onViewCreated(rootView: View)
}
