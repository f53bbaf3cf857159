/*
 * Collects a comment or decline reason, plus a star rating when approving, and passes both to a
 * callback when the user sends. newInstance sets the task id, mode and callback. initView starts
 * an asynchronous request for the maximum allowed rating, styles the views for approve or decline
 * mode, and opens the keyboard after a short delay. It also wires the send and cancel actions.
 * Ratings above maxRate are clamped as the user picks them, and the send button follows whether
 * the text field is empty.
 */
package vn.cyretro.taskgov.customview.dialog

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import vn.cyretro.materialratingbar.MaterialRatingBar
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

/**
 * Hiển thị popup nhập nội dung bình luận/lý do từ chối trình duyệt
 * @taskId: id công việc trình duyệt
 * @isAcceptApproval: Nếu true là bình luận lý do duyệt, false là lý do từ chối trình duyệt
 * @consumer: callback trả về nội dung lý do từ chối hoặc bình luận
 * @maxRate: số sao đánh giá tối đa
 */
class ReasonApprovalDialog : BaseDialogFragment() {

    var taskId: Int? = null
    var isAcceptApproval: Boolean = true
    var consumer: ((String, Int) -> Unit)? = null
    /**
     * Upper limit for stars; it stays 0 until the rating-settings request succeeds, and also stays
     * 0 on failure or a null response.
     */
    var maxRate = 0

    companion object {
        fun newInstance(taskId: Int?, isAcceptApproval: Boolean, consumer: ((String, Int) -> Unit)?): ReasonApprovalDialog {
            val reasonDialog = ReasonApprovalDialog()
            reasonDialog.isAcceptApproval = isAcceptApproval
            reasonDialog.taskId = taskId
            reasonDialog.consumer = consumer
            return reasonDialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_reason_approval
    }

    override fun getLayoutWidth(): Int {
        return requireContext().let { GovCommon.getScreenWidth(it) } - resources.getDimensionPixelOffset(R.dimen.dimen_20)
    }

    override fun initView(view: View) {
        try {
            // The request is asynchronous, so the rating bar may be touched before maxRate is set;
            // until then any star pick above zero is pulled back to 0 with a toast.
            ServiceBusiness.getRatingSetting(taskId, object : ICallbackResponse<Int> {
                override fun onFail(error: String?) {
                }

                override fun onSuccess(response: Int?) {
                    maxRate = response ?: 0
                }
            })
            view.findViewById<MaterialRatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { p0, p1, p2 ->
                if (p2) {
                    // Example: with maxRate 3, choosing 5 stars resets the bar to 3 and shows the
                    // max_rate_star message filled with 3.
                    if (p1 > maxRate) {
                        p0.rating = maxRate.toFloat()
                        showToastError(getString(R.string.max_rate_star, maxRate))
                    }
                }
            }
            // Approval mode shows the rating bar with approve styling and wording; decline mode
            // hides the bar and uses cancel wording and a decline background.
            if (isAcceptApproval) {
                view.findViewById<AppCompatTextView>(R.id.tvSendReason).setBackgroundResource(R.drawable.bg_approval_radius)
                view.findViewById<AppCompatTextView>(R.id.tvSendReason).text = getString(R.string.bottom_tab_approve)
                view.findViewById<AppCompatTextView>(R.id.tvTitleApproval).text = getString(R.string.approval_task)
                view.findViewById<EditText>(R.id.edInputComment).hint = getString(R.string.enter_comments)
                view.findViewById<MaterialRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
            } else {
                view.findViewById<AppCompatTextView>(R.id.tvSendReason).setBackgroundResource(R.drawable.bg_approval_decline_radius)
                view.findViewById<AppCompatTextView>(R.id.tvSendReason).text = getString(R.string.cancel)
                view.findViewById<AppCompatTextView>(R.id.tvTitleApproval).text = getString(R.string.cancel_approval_task)
                view.findViewById<EditText>(R.id.edInputComment).hint = getString(R.string.enter_reason_cancel_approval)
                view.findViewById<MaterialRatingBar>(R.id.ratingBar).visibility = View.GONE
            }
            // The keyboard is requested 400 ms after setup rather than at once, through a Handler
            // tied to the thread running initView.
            Handler().postDelayed({
                KeyboardUtils.showKeyboardWithEditText(view.findViewById<EditText>(R.id.edInputComment))
            }, 400)
            view.findViewById<EditText>(R.id.edInputComment).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // The send button is usable only while the field holds at least one character,
                    // and whitespace counts as content; nothing here sets its state before the
                    // first edit.
                    if (p0.isNullOrEmpty()) {
                        view.findViewById<AppCompatTextView>(R.id.tvSendReason).isEnabled = false
                        view.findViewById<AppCompatTextView>(R.id.tvSendReason).alpha = 0.5f
                    } else {
                        view.findViewById<AppCompatTextView>(R.id.tvSendReason).isEnabled = true
                        view.findViewById<AppCompatTextView>(R.id.tvSendReason).alpha = 1f
                    }
                }

                override fun afterTextChanged(p0: Editable?) {
                }
            })
            view.findViewById<AppCompatTextView>(R.id.tvSendReason).setOnClickListener {
                // The rating is truncated to an Int, so 3.5 stars is sent as 3; it is read in
                // decline mode too, where the bar is hidden.
                consumer?.invoke(view.findViewById<EditText>(R.id.edInputComment).text.toString(),
                    view.findViewById<MaterialRatingBar>(R.id.ratingBar).rating.toInt())
                dismissAllowingStateLoss()
            }
            // Closing with the cancel icon skips the callback entirely.
            view.findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
