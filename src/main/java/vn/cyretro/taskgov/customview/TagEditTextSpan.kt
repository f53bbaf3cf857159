/*
 * A clickable span draws text blue without underline and, when clicked, passes an empty string to
 * an optional callback; a helper appends text under such a span.
 */
package vn.cyretro.taskgov.customview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.utils.GovCommon

class TagEditTextSpan(val context: Context, val consumer: ((String) -> Unit)? = null) :
	ClickableSpan() {

	override fun onClick(p0: View) {
		consumer?.invoke("")
	}

	override fun updateDrawState(ds: TextPaint) {
		super.updateDrawState(ds)
		ds.isUnderlineText = false
		ds.color = ContextCompat.getColor(context, R.color.textBlue)
	}

	companion object {
		fun addText(
			context: Context,
			ssb: SpannableStringBuilder,
			startPos: Int,
			text: String
		) {
			try {
				ssb.append(text)
				// The span runs from startPos to the new end: builder "ab", startPos 2, text "cd"
				// gives 2 to 4; exclusive flags keep text inserted at either edge unstyled.
				ssb.setSpan(
					TagEditTextSpan(context),
					startPos,
					ssb.length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				)
			} catch (e: Exception) {
				GovCommon.handleException(e)
			}
		}
	}
}
