// Stand-in for the unserved chinalwb ARE library's AREditText: only the members this app calls.
// A plain EditText whose styled text is read and loaded as HTML.
package com.chinalwb.are

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.chinalwb.are.android.inner.Html

class AREditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /** The text with its styles, as HTML. */
    val html: String
        get() = android.text.Html.toHtml(
            text ?: SpannableString(""), android.text.Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE
        )

    fun fromHtml(html: String) {
        setText(Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_COMPACT))
    }
}
