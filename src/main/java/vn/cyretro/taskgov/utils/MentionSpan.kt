/*
 * Styles a run of text as a mention. It resolves a color resource through the context, drops the
 * underline that ClickableSpan draws by default, and chooses a bold or regular default typeface.
 * Clicking the span does nothing.
 */
package vn.cyretro.taskgov.utils

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

class MentionSpan(
    private val context: Context,
    private val color: Int,
    private val isBold: Boolean
) : ClickableSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        // color is passed to ContextCompat.getColor, so it must be a color resource id, not an
        // ARGB value.
        textPaint.color = ContextCompat.getColor(
            context,
            color
        )
        textPaint.isUnderlineText = false
        if (isBold) {
            textPaint.typeface = Typeface.DEFAULT_BOLD
        } else {
            textPaint.typeface = Typeface.DEFAULT
        }
    }

    override fun onClick(widget: View) {

    }
}
