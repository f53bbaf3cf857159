/*
 * Shows a dialog with an optional title, an HTML-formatted message and accept/cancel buttons whose
 * text and colors the caller may override. Callers create it through newInstance, set the public
 * fields and the onClickAccept listener, and then show it; initView reads those fields once the
 * view exists. Accept runs the listener and then dismisses, while cancel only dismisses. Any
 * exception thrown while the views are being bound goes to GovCommon.handleException instead of
 * propagating.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.utils.GovCommon

class DialogMessage : BaseDialogFragment() {


    var title: String? = null
    var message: String? = null
    var textAccept: String? = null
    var textCancel: String? = null
    /**
     * Must be assigned before the accept button is tapped, because the click handler reads it
     * outside the try block.
     */
    lateinit var onClickAccept: OnClickAccept
    /**
     * Holds color resource IDs, not color ints; setProperties resolves them through
     * ContextCompat.getColor.
     */
    var textCancelColor = R.color.textBlack
    var textAcceptColor = R.color.textBlack

    companion object {
        fun newInstance(title: String?, message: String?): DialogMessage {
            val dialog = DialogMessage()
            dialog.title = title
            dialog.message = message
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_logout_fragment
    }

    override fun getLayoutWidth(): Int {
        // The dialog width is the screen width minus the dimen_52 offset, which keeps it narrower
        // than the screen.
        return GovCommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen.dimen_52)
    }

    override fun initView(view: View) {
        try {
            // A null message becomes an empty string so fromHtml always receives input; compact
            // mode separates block elements with single line breaks.
            requireView().findViewById<TextView>(R.id.tvMessage).text =
                HtmlCompat.fromHtml(message ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
            // A null or empty title hides the title view entirely instead of leaving a blank row.
            if (!title.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTitle).text = title
            } else {
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tvAccept).setOnClickListener {
                onClickAccept.onClickAccept()
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
            setProperties()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    interface OnClickAccept {
        fun onClickAccept()
    }

    /**
     * Cấu hình chữ và màu chữ của nút bấm
     */
    fun setProperties() {
        // A null textCancel keeps the layout's own label, while the color is always applied and
        // defaults to textBlack.
        textCancel?.let {
            requireView().findViewById<TextView>(R.id.tvCancel).text = it
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                textCancelColor
            )
        )

        textAccept?.let {
            requireView().findViewById<TextView>(R.id.tvAccept).text = it
        }

        requireView().findViewById<TextView>(R.id.tvAccept).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                textAcceptColor
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
