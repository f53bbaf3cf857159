/*
 * Shows a bottom sheet of download, edit and delete choices for a calendar entry. A caller builds
 * it with newInstance and registers a callback with setConsumer. Each tap disables the tapped row,
 * passes the matching ActionEnum to that callback and dismisses the sheet. The edit and delete
 * rows are hidden unless isHasAddPermission is true.
 */
package vn.cyretro.taskgov.ui.main.calendar.dialog

import android.view.View
import android.widget.LinearLayout

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.BaseBottomSheetDialogFragment
import vn.cyretro.taskgov.utils.GovCommon

class DialogCalendarAction : BaseBottomSheetDialogFragment() {

    /**
     * Stays null until setConsumer is called; until then, taps still dismiss the sheet but report
     * nothing.
     */
    private var consumer: ((ActionEnum) -> Unit)? = null
    var isHasAddPermission:Boolean = false

    companion object {
        fun newInstance(isHasAddPermission:Boolean): DialogCalendarAction {
            val action = DialogCalendarAction()
            action.isHasAddPermission = isHasAddPermission
            return action
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_calendar_action
    }

    override fun initView(rootView: View) {
        requireView().findViewById<LinearLayout>(R.id.lnDownload).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(ActionEnum.DOWNLOAD)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnEdit).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(ActionEnum.EDIT)
            dismissAllowingStateLoss()

        }
        // Both rows are looked up through requireView(), so this must run after the layout exists.
        // The download row stays visible either way.
        if (isHasAddPermission == false) {
            requireView().findViewById<LinearLayout>(R.id.lnDelete).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnEdit).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.lnDelete).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(ActionEnum.DELETE)
            dismissAllowingStateLoss()

        }
    }

    /**
     * Returns this so the call can be chained after newInstance before the dialog is shown.
     */
    fun setConsumer(consumer: ((ActionEnum) -> Unit)?): DialogCalendarAction {
        this.consumer = consumer
        return this
    }
}
