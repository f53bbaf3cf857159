package vn.cyretro.taskgov.customview.calendar

import android.content.DialogInterface
import android.os.Build
import android.view.View
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_form_time.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Dialog fragment with a 24-hour time picker preset from currentHour and currentMinute, plus an
 * optional title and delete button. Callers configure it through the chained setters, which return
 * the same dialog and must run before initView reads the fields. Finish dismisses the dialog and
 * passes the picked hour and minute to chooseTimeConsumer. Delete passes nulls, and lnFinish only
 * dismisses. onDismiss runs onDismissListener before the base handling.
 */
class FormTimeDialog : BaseDialogFragment() {
    var chooseTimeConsumer: ((hour: Int?, minute: Int?) -> Unit)? = null
    var currentHour = 0
    var currentMinute = 0
    var title: String? = null
    var isShowDelete: Boolean = true
    var onDismissListener: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_form_time

    override fun getLayoutWidth(): Int {
        // Multiplies before dividing, so a 1080 px screen gives 864. The non-null assertion throws
        // if the fragment has no context.
        val screenWidth = context!!.let { GovCommon.getScreenWidth(it) * 4 / 5 }
        return screenWidth
    }

    override fun initView(view: View) {
        timePicker.setIs24HourView(true)
        if (title.isNullOrEmpty() == false) {
            tvTitle.text = title
        }
        // API 23 added the hour and minute properties; older releases only have currentHour and
        // currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = currentHour
            timePicker.minute = currentMinute
        } else {
            timePicker.currentHour = currentHour
            timePicker.currentMinute = currentMinute
        }
        btnDelete.visibility = if (isShowDelete) View.VISIBLE else View.GONE

        initEvents()

    }

    private fun initEvents() {
        btnFinish.setOnClickListener {
            GovCommon.disableView(it)
            dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                chooseTimeConsumer?.invoke(timePicker.hour, timePicker.minute)
            } else {
                chooseTimeConsumer?.invoke(
                    timePicker.currentHour, timePicker.currentMinute
                )
            }
        }
        btnDelete.setOnClickListener {
            GovCommon.disableView(it)
            // Reports a cleared time as a null hour and minute; this handler does not call
            // dismiss.
            chooseTimeConsumer?.invoke(null, null)
        }
        lnFinish.setOnClickListener {
            GovCommon.disableView(it)
            dismiss()
        }
    }

    private fun resetTime() {
        try {
            val calendar = Calendar.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.hour = calendar.get(Calendar.HOUR)
                timePicker.minute = calendar.get(Calendar.MINUTE)
            } else {
                timePicker.currentHour = calendar.get(Calendar.HOUR)
                timePicker.currentMinute = calendar.get(Calendar.MINUTE)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun setConsumer(consumer: (hour: Int?, minute: Int?) -> Unit): FormTimeDialog {
        this.chooseTimeConsumer = consumer
        return this
    }

    fun setHour(hour: Int?): FormTimeDialog {
        // Null or out-of-range input falls back to the current hour of day, so setHour(25) at
        // 14:10 stores 14.
        this.currentHour = if (hour != null && hour in 0..23) {
            hour
        } else {
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        }
        return this
    }

    fun setMinute(minute: Int?): FormTimeDialog {
        // Same fallback: null or anything outside 0..59 stores the current minute.
        this.currentMinute = if (minute != null && minute in 0..59) {
            minute
        } else {
            Calendar.getInstance().get(Calendar.MINUTE)
        }
        return this
    }

    /**
     * The property isShowDelete already generates a JVM setter named setShowDelete taking a
     * boolean, so this method needs a different JVM name.
     */
    @JvmName("setShowDelete_2")
    fun setShowDelete(isShowDelete: Boolean): FormTimeDialog {
        this.isShowDelete = isShowDelete
        return this
    }

    /**
     * Renamed for the same reason: the title property already generates setTitle(String) on the
     * JVM.
     */
    @JvmName("setTitle_2")
    fun setTitle(title: String): FormTimeDialog {
        this.title = title
        return this
    }

    fun setDismissListener(dismissListener: () -> Unit): FormTimeDialog {
        this.onDismissListener = dismissListener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        onDismissListener?.invoke()
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
