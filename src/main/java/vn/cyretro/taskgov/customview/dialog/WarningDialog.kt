/*
 * Shows a warning popup with a title and an HTML-formatted message, closed by either of two
 * buttons without reporting anything back. newInstance sets both texts on a fresh instance, and
 * initView fills the views from them.
 */
package vn.cyretro.taskgov.customview.dialog

import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Hiển thị popup cảnh báo
 * @title: tiêu đề popup
 * @message: cảnh báo
 */
class WarningDialog : BaseDialogFragment() {

    var message: String? = null
    var title: String? = null

    companion object {
        fun newInstance(title: String?, message: String?): WarningDialog {
            val imageOrderDialog = WarningDialog()
            imageOrderDialog.title = title
            imageOrderDialog.message = message
            return imageOrderDialog
        }
    }

    override fun initView(view: View) {
        try {
            // A null title falls back to the generic warning_dialog string, and a null message
            // renders as empty text.
            view.findViewById<AppCompatTextView>(R.id.tvTitleWarning).text = title ?: getString(R.string.warning_dialog)
            view.findViewById<AppCompatTextView>(R.id.tvContent).text = Html.fromHtml(message ?: "")
            view.findViewById<AppCompatTextView>(R.id.btnClose).setOnClickListener {
                dismissAllowingStateLoss()
            }
            view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_warning
    }

    override fun getLayoutWidth(): Int {
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 864 px, four
        // fifths of the width.
        return 4 * GovCommon.getScreenWidth(requireContext()) / 5
    }
}
