package vn.cyretro.taskgov.customview

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import vn.cyretro.taskgov.R

/**
 * The loading dialog: a spinner with an optional message.
 */
class CustomProgressDialog(
    activity: Activity,
    message: String,
    cancelable: Boolean,
    cancelableOnTouchOutside: Boolean,
    listener: DialogInterface.OnCancelListener?
) : Dialog(activity) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.progress_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvMessage = findViewById<TextView>(R.id.message)
        tvMessage.text = message
        tvMessage.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelableOnTouchOutside)
        setOnCancelListener(listener)
    }
}
