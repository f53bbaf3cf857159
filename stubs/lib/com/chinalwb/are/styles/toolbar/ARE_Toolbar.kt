// Stand-in for the unserved chinalwb ARE library's ARE_Toolbar: only the members this app calls.
// Bold, italic, underline and strike buttons that style the editor's selection, and the counts
// of attached files, camera shots and images (shown unless the normal style is used).
package com.chinalwb.are.styles.toolbar

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.style.CharacterStyle
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chinalwb.are.R

class ARE_Toolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var editText: EditText? = null
    private val styleGroup = LinearLayout(context)
    private val countGroup = LinearLayout(context)
    private val tvFileCount = countView(R.drawable.ic_file_g_24_v2)
    private val tvCameraCount = countView(R.drawable.ic_camera_g_24_v2)
    private val tvImageCount = countView(R.drawable.ic_photo_g_24_v2)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        styleButton("B", Typeface.BOLD) { StyleSpan(Typeface.BOLD) }
        styleButton("I", Typeface.ITALIC) { StyleSpan(Typeface.ITALIC) }
        styleButton("U", Typeface.NORMAL) { UnderlineSpan() }
        styleButton("S", Typeface.NORMAL) { StrikethroughSpan() }
        addView(styleGroup, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(countGroup)
        useNormalStyle(true)
        setTextCountAttach(0, 0, 0)
    }

    fun setEditText(editText: EditText) {
        this.editText = editText
    }

    /** Shows or hides the style buttons. */
    fun showStyle(show: Boolean) {
        styleGroup.visibility = if (show) VISIBLE else GONE
    }

    /** The normal style is the style buttons alone; otherwise the attachment counts show too. */
    fun useNormalStyle(normal: Boolean) {
        countGroup.visibility = if (normal) GONE else VISIBLE
    }

    fun setTextCountAttach(fileCount: Int, cameraCount: Int, imageCount: Int) {
        tvFileCount.text = fileCount.toString()
        tvCameraCount.text = cameraCount.toString()
        tvImageCount.text = imageCount.toString()
    }

    private fun countView(icon: Int) = TextView(context).apply {
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        gravity = Gravity.CENTER_VERTICAL
        val pad = (6 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        countGroup.addView(this)
    }

    private fun styleButton(label: String, typeface: Int, newSpan: () -> CharacterStyle) {
        val button = TextView(context).apply {
            text = label
            setTypeface(null, typeface)
            gravity = Gravity.CENTER
            val pad = (10 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        button.setOnClickListener { toggle(newSpan) }
        styleGroup.addView(button)
    }

    /**
     * Takes the style off the selection if part of it has the style, else puts it on the whole
     * selection. An empty selection is left as it is.
     */
    private fun toggle(newSpan: () -> CharacterStyle) {
        val edit = editText ?: return
        val text = edit.text ?: return
        val start = minOf(edit.selectionStart, edit.selectionEnd)
        val end = maxOf(edit.selectionStart, edit.selectionEnd)
        if (start < 0 || start == end) return
        val sample = newSpan()
        val found = text.getSpans(start, end, CharacterStyle::class.java).filter { sameStyle(it, sample) }
        if (found.isEmpty()) {
            text.setSpan(sample, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return
        }
        for (span in found) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            text.removeSpan(span)
            // the parts outside the selection keep the style
            if (spanStart < start) text.setSpan(newSpan(), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (spanEnd > end) text.setSpan(newSpan(), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun sameStyle(a: CharacterStyle, b: CharacterStyle): Boolean =
        a.javaClass == b.javaClass && (a !is StyleSpan || a.style == (b as StyleSpan).style)
}
