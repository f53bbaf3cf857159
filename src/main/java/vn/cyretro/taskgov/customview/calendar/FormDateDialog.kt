/*
 * Shows a calendar dialog where the user picks an end date and, optionally, a start date, plus
 * start and end hours, then hands the result to a callback. Callers chain the setters, including
 * setCurrentTimeSelected, before showing the dialog, because initView reads those fields once.
 * initView fills in defaults, draws the calendar and the text fields, and wires the listeners.
 * Each calendar tap writes into endDate or startDate, depending on isChooseEndDate. Clear buttons
 * and time sub-dialogs edit the same currentSelected copy, and the finish button checks it and
 * passes it to consumer.
 */
package vn.cyretro.taskgov.customview.calendar

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarViewApi
import com.archit.calendardaterangepicker.customviews.DateRangeMonthView
import com.archit.calendardaterangepicker.models.SelectionMode
import com.google.gson.Gson
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_form_date.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Dialog: **Chọn ngày**
 */
class FormDateDialog : BaseDialogFragment() {
    /**
     * Public and changed while the dialog runs: setTextDate turns it off once a start date exists,
     * unless the type is one of the two custom types.
     */
    var isOption = true                 //có hiển thị nút lựa chọn từng ngày hay từ ngày -> đến ngày
    private var isShowViewHour = false
    private var isShowViewStartDate = false
    /**
     * Picks which field the next calendar tap fills: true writes endDate, false writes startDate.
     */
    private var isChooseEndDate = true
    /**
     * Working copy that every handler edits; it stays null until setCurrentTimeSelected runs or
     * initView creates an empty one.
     */
    private var currentSelected: RangeDateTimeEntity? = null
    /**
     * Called only from the finish button, with the working copy and the type as it stands at that
     * moment.
     */
    private var consumer: ((RangeDateTimeEntity?, ESelectDateType) -> Unit)? = null
    /**
     * Can be switched to START_END_DATE by setTextDate or showOption, so the consumer may receive
     * a different type than the caller set.
     */
    private var selectDateType = ESelectDateType.SINGLE_DATE    //loại lựa chọn ngày
    private var isEnableChooseHour = true                   //enable chọn giờ
    private var isEnableChooseStartDate = false             //enable chọn start-date
    var title = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_form_date
    }

    override fun getLayoutWidth(): Int {
        // Dialog width is seven eighths of the screen, for example 1080 px wide gives 945 px.
        return GovCommon.getScreenWidth(context!!) * 7 / 8
    }

    override fun initView(view: View) {
        setCanceledOnTouchOutside(false)
        // Set through the DateRangeMonthView type rather than this calendar instance, so every tap
        // arrives as a single first date and is routed by onFirstDateSelected.
        DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
        currentSelected = currentSelected ?: RangeDateTimeEntity()
        // From here on endDate is non-null, defaulting to today, so the range drawing and the
        // month shown have an anchor.
        currentSelected?.endDate = currentSelected?.endDate ?: Calendar.getInstance()
        // The default hour depends on isChooseFrom: 17:30 when it is true and 8:00 otherwise, and
        // only if no end hour was given.
        if (currentSelected?.isChooseFrom == true) {
            if (currentSelected?.endHour == null) {
                // set 17h30 là giờ mặc định ngày kết thúc
                currentSelected?.endHour = 17
                currentSelected?.endMinutes = 30
            }
        } else {
            if (currentSelected?.endHour == null) {
                // set 8h00 là giờ mặc định ngày bắt đầu
                currentSelected?.endHour = 8
                currentSelected?.endMinutes = 0
            }
        }
        isShowViewHour =
            currentSelected?.isSelectStartHour == true || currentSelected?.isSelectEndHour == true
        // With a start date the calendar highlights the whole range; without one it highlights
        // only the end date as a single day.
        if (currentSelected?.startDate != null) {
            isShowViewStartDate = true
            calendar.setSelectedDateRange(currentSelected?.startDate, currentSelected?.endDate)
        } else {
            isShowViewStartDate = false
            calendar.setSelectedDateRange(currentSelected?.endDate, null)
        }
        // A caller that enabled start-date choosing gets the start row even when no start date
        // exists yet.
        if (isEnableChooseStartDate) {
            isShowViewStartDate = true
        }
        // These run before the type checks below because setTextDate can switch isOption and
        // selectDateType, and those checks read the result.
        setupView()
        setTextDate()
        setTextHour()

        // The list-filter type relabels both fields as start and end, hides their clear buttons
        // and hides the option button.
        if (selectDateType == ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE) {
            tvTitleStart.text = getString(R.string.start)
            tvEndDate.text = getString(R.string.end)
            viewStartDate.setVisibleClear(View.INVISIBLE)
            viewEndDate.setVisibleClear(View.INVISIBLE)
            lnOption.visibility = View.GONE
        }

        // The calendar type hides the start row, and the end row's label reads end or start
        // depending on isChooseFrom.
        if (selectDateType == ESelectDateType.CALENDAR_DATE) {
            tvTitleStart.text = getString(R.string.start)
            if (currentSelected!!.isChooseFrom) {
                tvEndDate.text = getString(R.string.end)
            } else {
                tvEndDate.text = getString(R.string.start)
            }
            lnStartDate.visibility = View.GONE
            viewStartDate.setVisibleClear(View.INVISIBLE)
            viewEndDate.setVisibleClear(View.INVISIBLE)
            lnOption.visibility = View.GONE
        }

        calendar.setCalendarListener(object : DateRangeCalendarViewApi.CalendarListener {
            override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {

            }

            // Rejects an end date before the start date, or a start date after the end date, by
            // clearing the field being edited and showing a toast. For example, with start 10/05,
            // tapping 08/05 while editing the end clears endDate, while tapping 12/05 draws the
            // range 10–12.
            override fun onFirstDateSelected(date: Calendar) {
                if (isChooseEndDate) {
                    if (currentSelected?.startDate != null) {
                        if (date.before(currentSelected?.startDate!!)) {
                            DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
                            calendar.setSelectedDateRange(currentSelected?.startDate, null)
                            currentSelected?.endDate = null
                            GovCommon.showToastError(
                                context!!, getContext()!!.getString(
                                    R.string.error_end_date_can_not_before_start_date
                                ), Toast.LENGTH_LONG
                            )
                        } else {
                            currentSelected?.endDate = date
                            calendar.setSelectedDateRange(
                                currentSelected?.startDate,
                                currentSelected?.endDate
                            )
                        }
                    } else {
                        // With no start date yet, nothing is compared and only the field is
                        // stored.
                        currentSelected?.endDate = date
                    }
                    setTextDate()
                } else {
                    if (currentSelected?.endDate != null) {
                        if (date.after(currentSelected?.endDate!!)) {
                            DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
                            calendar.setSelectedDateRange(currentSelected?.endDate, null)
                            currentSelected?.startDate = null
                            GovCommon.showToastError(
                                context!!, getContext()!!.getString(
                                    if (selectDateType == ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE) R.string.error_from_date_more_than_to_date else R.string.error_start_date_can_not_after_end_date
                                ), Toast.LENGTH_LONG
                            )
                        } else {
                            currentSelected?.startDate = date
                            calendar.setSelectedDateRange(
                                currentSelected?.startDate,
                                currentSelected?.endDate
                            )
                        }
                    } else {
                        currentSelected?.startDate = date
                    }
                    setTextDate()
                }
            }
        })

        // Clearing the end date leaves only the start date highlighted.
        viewEndDate.setConsumer {
            currentSelected?.endDate = null
            calendar.setSelectedDateRange(
                currentSelected?.startDate,
                null
            )
        }

        // Clearing the start date redraws the calendar with the end date as a single day.
        viewStartDate.setConsumer {
            currentSelected?.startDate = null
            calendar.setSelectedDateRange(
                currentSelected?.endDate,
                null
            )
        }

        // Clearing an hour nulls both hour and minutes so that no half-set time stays behind.
        viewStartHour.setConsumer {
            currentSelected?.startHour = null
            currentSelected?.startMinutes = null
        }

        viewEndHour.setConsumer {
            currentSelected?.endHour = null
            currentSelected?.endMinutes = null
        }

        // INVISIBLE rather than GONE, so the row keeps its space for types that never show the
        // option.
        lnOption.visibility =
            if (isOption && (selectDateType != ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE && selectDateType != ESelectDateType.CALENDAR_DATE)) View.VISIBLE else View.INVISIBLE
        // setTextDate already set isOption to false when a start date exists (the two custom
        // types keep it), so this picks the row for single or range mode.
        if (isOption) {
            lnEndDate.visibility = View.VISIBLE
        } else {
            lnStartDate.visibility = View.VISIBLE
        }
        // The calendar opens on the month of the end date, or on the current month if there is
        // none.
        calendar.setCurrentMonth(currentSelected?.endDate ?: Calendar.getInstance())
        initEvents()
    }

    private fun initEvents() {
        btnFinish.setOnClickListener { view ->
            GovCommon.disableView(view)
            // SINGLE_DATE returns with no checks. Other types need an end date, and a start date
            // too unless the type is CALENDAR_DATE. On a failed check a toast appears and the
            // dialog stays open.
            when (selectDateType) {
                ESelectDateType.SINGLE_DATE -> {
                    // The working copy itself is passed on, and the caller's original object stays
                    // untouched because setCurrentTimeSelected copied it.
                    consumer?.invoke(currentSelected, selectDateType)
                    dismissAllowingStateLoss()
                }

                else -> {
                    if (currentSelected?.startDate == null && selectDateType != ESelectDateType.CALENDAR_DATE) {
                        GovCommon.showToastError(
                            context!!, getContext()!!.getString(
                                R.string.error_not_select_start_date
                            ), Toast.LENGTH_LONG
                        )
                    } else if ((currentSelected?.endDate) == null) {
                        GovCommon.showToastError(
                            context!!, getContext()!!.getString(
                                R.string.error_not_select_end_date
                            ), Toast.LENGTH_LONG
                        )
                    } else {
                        consumer?.invoke(currentSelected, selectDateType)
                        dismissAllowingStateLoss()
                    }
                }
            }

        }
        // Tapping the option switches the dialog from a single date to a start-to-end range.
        lnOption.setOnClickListener { view ->
            GovCommon.disableView(view)
            showOption(view)
        }

        // Opening a time picker moves the blue border to the hour fields. The picker's dismiss
        // listener moves it back to the dates.
        viewEndHour.setOnClickListener { view ->
            GovCommon.disableView(view)
            showEndTimeDialog()
            setBackgroundForDateView(true)
        }

        viewStartHour.setOnClickListener { view ->
            GovCommon.disableView(view)
            showStartTimeDialog()
            setBackgroundForDateView(true)
        }

        // Switching between the end and start rows only changes which field later taps fill, and
        // setupView redraws the highlight.
        lnEndDate.setOnClickListener { view ->
            GovCommon.disableView(view)
            isChooseEndDate = true
            setupView()
        }

        lnStartDate.setOnClickListener { view ->
            GovCommon.disableView(view)
            isChooseEndDate = false
            setupView()
        }

        tvCloseDialog.setOnClickListener {
            // Closing this way never calls the consumer, so nothing chosen is returned.
            dismiss()
        }
    }

    /**
     * show thời gian kết thúc
     */
    private fun showEndTimeDialog() {
        // Unlike the start picker it sets no title. Its callback stores hour and minute and
        // refreshes the hour texts at once.
        val dialog = FormTimeDialog()
            .setHour(currentSelected?.endHour)
            .setMinute(currentSelected?.endMinutes)
            .setConsumer { hour, minute ->
                currentSelected?.endHour = hour
                currentSelected?.endMinutes = minute
                setTextHour()
            }
            .setDismissListener {
                setBackgroundForDateView(false)
            }
        dialog.show(childFragmentManager)
    }

    /**
     * Show lựa chọn giờ bắt đầu
     */
    private fun showStartTimeDialog() {
        val dialog = FormTimeDialog()
            .setTitle(getString(R.string.start_hour))
            .setHour(currentSelected?.startHour)
            .setMinute(currentSelected?.startMinutes)
            .setConsumer { hour, minute ->
                currentSelected?.startHour = hour
                currentSelected?.startMinutes = minute
                setTextHour()
            }
            .setDismissListener {
                setBackgroundForDateView(false)
            }
        dialog.show(childFragmentManager)
    }

    /**
     * Hiện lên lựa chọn từ ngày - đến ngày
     */
    private fun showOption(v: View?) {
        // The start date defaults to the end date, so the new range starts as one day; for
        // example, end 15/05 gives a 15/05–15/05 range. Editing then moves to the start field. Any
        // exception is passed to GovCommon.handleException instead of closing the dialog.
        try {
            isShowViewStartDate = true
            isChooseEndDate = false

            currentSelected?.startDate = currentSelected?.startDate ?: currentSelected?.endDate
            calendar.setSelectedDateRange(
                currentSelected?.startDate,
                currentSelected?.endDate
            )
            setTextDate()
            selectDateType = ESelectDateType.START_END_DATE
            setupView()
            lnOption.visibility = View.INVISIBLE
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * set màu viền cho datetimeview
     */
    private fun setBackgroundForDateView(isTimeSelect: Boolean) {
        // true marks the hour fields active with the blue background and dims the dates; false
        // does the reverse.
        if (isTimeSelect) {
            viewStartDate.setBackground(R.drawable.bg_white_corner_8dp)
            viewEndDate.setBackground(R.drawable.bg_white_corner_8dp)
            viewStartHour.setBackground(R.drawable.bg_blue_corner_8dp)
            viewEndHour.setBackground(R.drawable.bg_blue_corner_8dp)
        } else {
            viewStartDate.setBackground(R.drawable.bg_blue_corner_8dp)
            viewEndDate.setBackground(R.drawable.bg_blue_corner_8dp)
            viewStartHour.setBackground(R.drawable.bg_white_corner_8dp)
            viewEndHour.setBackground(R.drawable.bg_white_corner_8dp)
        }
    }

    private fun setTextDate() {
        // The end date is always rewritten in dd/MM/yyyy form. The start text is written only when
        // a start date exists.
        viewEndDate.setText(
            DateTimeUtil.convertDateToString(
                currentSelected?.endDate?.time,
                "dd/MM/yyyy"
            )
        )
        if (currentSelected?.startDate != null) {
            viewStartDate.setText(
                DateTimeUtil.convertDateToString(
                    currentSelected?.startDate?.time,
                    "dd/MM/yyyy"
                )
            )
            // Side effect: any start date switches the dialog into range mode. The two custom
            // types keep the type set by the caller, so initView's type checks still apply.
            isShowViewStartDate = true
            if (selectDateType != ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE && selectDateType != ESelectDateType.CALENDAR_DATE) {
                isOption = false
                selectDateType = ESelectDateType.START_END_DATE
            }
        }
    }

    private fun setTextHour() {
        // Hour text appears only when the entity's isSelectStartHour or isSelectEndHour flag is
        // true; otherwise the field is blanked even if hour values are stored.
        if (currentSelected?.isSelectStartHour == true) {
            viewStartHour.setText(
                DateTimeUtil.getTextHourFormat(
                    currentSelected?.startHour,
                    currentSelected?.startMinutes
                )
            )
        } else {
            viewStartHour.setText("")
        }

        if (currentSelected?.isSelectEndHour == true) {
            viewEndHour.setText(
                DateTimeUtil.getTextHourFormat(
                    currentSelected?.endHour,
                    currentSelected?.endMinutes
                )
            )
        } else {
            viewEndHour.setText("")
        }
    }

    /**
     * The underline and blue label mark the field being edited. The last line decides separately
     * whether the start row is shown at all, overriding the toggles above.
     */
    private fun setupView() {
        setBackgroundForDateView(false)
        if (isChooseEndDate) {
            lineEndDate.visibility = View.VISIBLE
            lineStartDate.visibility = View.INVISIBLE
            lnStart.visibility = View.INVISIBLE
            lnEnd.visibility = View.VISIBLE
            tvTitleStart.setTextColor(ContextCompat.getColor(context!!, R.color.textBlack))
            tvEndDate.setTextColor(ContextCompat.getColor(context!!, R.color.textBlue))
        } else {
            lineEndDate.visibility = View.INVISIBLE
            tvTitleStart.setTextColor(ContextCompat.getColor(context!!, R.color.textBlue))
            tvEndDate.setTextColor(ContextCompat.getColor(context!!, R.color.textBlack))
            lineStartDate.visibility = View.VISIBLE
            lnStart.visibility = View.VISIBLE
            lnEnd.visibility = View.GONE
        }
        lnStartDate.visibility = if (isShowViewStartDate) View.VISIBLE else View.GONE
    }

    /**
     * set trạng thái enable chọn giờ default: enable
     * @param isEnable
     */
    fun setEnableChooseHour(isEnable: Boolean): FormDateDialog {
        // Each setter returns the dialog for chaining and must run before the dialog is shown,
        // since initView reads the fields only once.
        isEnableChooseHour = isEnable
        return this
    }

    /**
     * set trạng thái enable chọn ngày bắt đầu default: không enable
     * @param isEnable
     */
    fun setEnableChooseStartDate(isEnable: Boolean): FormDateDialog {
        isEnableChooseStartDate = isEnable
        return this
    }

    /**
     * Click vào view nào trước đó
     */
    fun setIsChooseEndDate(isChooseEndDate: Boolean): FormDateDialog {
        // Decides which field the first calendar tap fills after opening.
        this.isChooseEndDate = isChooseEndDate
        return this
    }

    /**
     * Set loại lựa chọn ngày
     * @param type
     */
    fun setSelectDateType(type: ESelectDateType): FormDateDialog {
        this.selectDateType = type
        return this
    }

    /**
     * callback trả về dateTime đã chọn
     */
    fun setConsumer(consumer: (dateTime: RangeDateTimeEntity?, type: ESelectDateType) -> Unit): FormDateDialog {
        this.consumer = consumer
        return this
    }

    /**
     * Set ngày được chọn trước đó
     */
    fun setCurrentTimeSelected(currentTimeSelected: RangeDateTimeEntity?): FormDateDialog {
        // A Gson round trip produces a separate copy, so edits in the dialog never touch the
        // caller's object. A null input or a failed conversion leaves null, and initView then
        // starts from an empty entity.
        currentSelected =
            try {
                Gson().fromJson(Gson().toJson(currentTimeSelected), RangeDateTimeEntity::class.java)
            } catch (ex: Exception) {
                null
            }
        return this
    }
}
