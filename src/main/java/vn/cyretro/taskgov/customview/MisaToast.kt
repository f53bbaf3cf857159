/*
 * Builds a toast whose view is inflated from a custom layout, shows the given message in its text
 * field, and places it at the top of the screen, shifted down by a dimension resource.
 */
package vn.cyretro.taskgov.customview

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import vn.cyretro.taskgov.R

class MisaToast(
	context: Context?,
	message: String,
	durationToast: Int
) :
	Toast(context) {
	init {
		val layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null)
		view = layout
		val textView = layout.findViewById<TextView>(R.id.tvMessage)
		textView.text = message
		val resources: Resources? = context?.resources
		val yOffset = resources?.getDimensionPixelOffset(R.dimen.text_xtiny)
		duration = durationToast
		setGravity(Gravity.TOP, 0, yOffset!!)
	}
}
