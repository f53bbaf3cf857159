/*
 * Shows a bottom sheet of comment actions (reply, edit, copy, delete) and reports the tapped one
 * through a callback that the caller supplies. The caller builds the sheet with the two ownership
 * flags, registers the callback with setConsumer, and then shows it. initView attaches a click
 * listener to every row and then shows or hides the edit and delete rows based on those flags.
 * Each action row passes its enum value to the callback and then closes the sheet, while the close
 * icon only closes it.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.BaseBottomSheetDialogFragment
import vn.cyretro.taskgov.enums.CommentActionEnum
import vn.cyretro.taskgov.utils.GovCommon

class DialogCommentAction(private val isTaskOwner: Boolean = false, private val isCommentOwner: Boolean = false) :
    BaseBottomSheetDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_comment_action
    }

    /**
     * Nullable so the sheet still works without a callback; in that case tapping a row only
     * dismisses.
     */
    private var consumer: ((action: CommentActionEnum) -> Unit)? = null

    /**
     * The callback runs before the dismiss call. The state-loss-allowing dismiss avoids an
     * exception if the host has already saved its state.
     */
    private fun callbackAndDismiss(action: CommentActionEnum) {
        consumer?.invoke(action)
        dismissAllowingStateLoss()
    }

    /**
     * A comment owner gets both edit and delete. Anyone else never gets edit and gets delete only
     * as task owner; for example, isTaskOwner=true with isCommentOwner=false shows delete but
     * hides edit.
     */
    private fun setUpView(isTaskOwner: Boolean, isCommentOwner: Boolean) {
        if (isCommentOwner) {
            requireView().findViewById<LinearLayout>(R.id.lnEdit).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnDelete).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnEdit).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnDelete).visibility =
                if (isTaskOwner) View.VISIBLE else View.GONE
        }
    }

    override fun initView(rootView: View) {
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            GovCommon.disableView(it)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnReply).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.REPLY)
        }
        requireView().findViewById<LinearLayout>(R.id.lnEdit).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.EDIT)
        }
        requireView().findViewById<LinearLayout>(R.id.lnCopy).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.COPY)
        }
        requireView().findViewById<LinearLayout>(R.id.lnDelete).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.DELETE)
        }
        // Runs after the listeners are attached, so it only changes visibility; rows set to GONE
        // keep their listeners but cannot be tapped.
        setUpView(isTaskOwner, isCommentOwner)
    }

    /**
     * Returns the dialog itself through apply, so the call can be chained onto the constructor.
     */
    fun setConsumer(consumer: ((action: CommentActionEnum) -> Unit)?) = apply {
        this.consumer = consumer
    }
}
