// Stand-in for the unserved chinalwb ARE library's AREditor: only the members this app calls.
// The rich-text editor ([mAre]) above its style toolbar, which callers may move elsewhere.
package com.chinalwb.are

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.chinalwb.are.styles.toolbar.ARE_Toolbar

class AREditor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    @JvmField
    val mAre = AREditText(context).apply { gravity = Gravity.TOP or Gravity.START }
    private val mToolbar = ARE_Toolbar(context).apply { setEditText(mAre) }

    init {
        orientation = VERTICAL
        addView(mAre, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(mToolbar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun fromHtml(html: String) = mAre.fromHtml(html)

    /** The toolbar, taken out of this editor so that the caller can add it where it likes. */
    fun getmToolbar(): ARE_Toolbar {
        (mToolbar.parent as? ViewGroup)?.removeView(mToolbar)
        return mToolbar
    }
}
