package vn.cyretro.taskgov.customview.calendar

import android.view.View
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarViewApi
import com.archit.calendardaterangepicker.customviews.DateRangeMonthView
import com.archit.calendardaterangepicker.models.SelectionMode
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_form_single_date.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Dialog: **Chọn một ngày**. The date tapped last is returned on Finish.
 */
class FormSingleDateDialog : BaseDialogFragment() {
    private var currentSelectDate: Calendar? = null
    private var consumer: ((Calendar?) -> Unit)? = null
    private var selectDateType = ESelectDateType.SINGLE_DATE    //loại lựa chọn ngày

    override fun getLayoutId(): Int {
        return R.layout.dialog_form_single_date
    }

    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(context!!) * 7 / 8
    }

    override fun initView(view: View) {
        setCanceledOnTouchOutside(false)
        DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
        val date = currentSelectDate ?: Calendar.getInstance()
        currentSelectDate = date
        calendar.setSelectedDateRange(date, null)
        calendar.setCurrentMonth(date)
        calendar.setCalendarListener(object : DateRangeCalendarViewApi.CalendarListener {
            override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {

            }

            override fun onFirstDateSelected(date: Calendar) {
                currentSelectDate = date
            }
        })
        btnFinish.setOnClickListener { v ->
            GovCommon.disableView(v)
            consumer?.invoke(currentSelectDate)
            dismissAllowingStateLoss()
        }
        tvCloseDialog.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Set loại lựa chọn ngày
     */
    fun setSelectDateType(type: ESelectDateType): FormSingleDateDialog {
        this.selectDateType = type
        return this
    }

    /**
     * Set ngày được chọn trước đó; a copy is kept, so the caller's date is not changed.
     */
    fun setCurrentSelectDate(date: Calendar?): FormSingleDateDialog {
        this.currentSelectDate = date?.clone() as Calendar?
        return this
    }

    /**
     * callback trả về ngày đã chọn
     */
    fun setConsumer(consumer: (date: Calendar?) -> Unit): FormSingleDateDialog {
        this.consumer = consumer
        return this
    }
}
