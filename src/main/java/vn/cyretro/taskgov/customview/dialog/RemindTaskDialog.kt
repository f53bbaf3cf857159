/*
 * A dialog fragment for turning on reminders before a task's start time and/or before its
 * deadline, and for choosing how far ahead each one fires. Before the view is built, the caller
 * sets taskDetailEntity and passes a RemindTask through setRemind, plus a result callback through
 * setConsumerRemind. initView reads that RemindTask to set both switches, fills the two number
 * fields and period labels, and only then attaches listeners. Two TextWatchers keep the numbers
 * within 0..999. onDone writes the reminder type and the computed amounts back into the same
 * RemindTask object, hands it to the callback and dismisses.
 */
package vn.cyretro.taskgov.customview.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.text.HtmlCompat

import com.suke.widget.SwitchButton

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.task.ERemindType
import vn.cyretro.taskgov.entity.task.RemindTask
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.CommonEnums
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.extensions.onClick

class RemindTaskDialog : BaseDialogFragment() {
    /**
     * Must be assigned before the view is initialised; otherwise the lateinit access throws inside
     * initView's try and the rest of the setup, including every listener, is skipped. Only
     * startDate is read from it.
     */
    lateinit var taskDetailEntity: TaskDetailEntity
    /**
     * Edited in place by every handler. When null, each ?. write is a no-op and the callback
     * receives null.
     */
    private var remindTask: RemindTask? = null
    private var consumerRemind: ((RemindTask?) -> Unit)? = null
    private var enableStartOption = false
    override fun getLayoutId(): Int
        = R.layout.dialog_remind_task

    /**
     * Dialog width is the screen width minus the dimen_20 offset; context!! throws if the fragment
     * is not attached.
     */
    override fun getLayoutWidth(): Int
        = GovCommon.getScreenWidth(context!!) - resources.getDimensionPixelOffset(R.dimen.dimen_20)

    override fun initView(view: View) {
        try {
            // Maps the stored reminderType code onto the two switches; any other code, null
            // included, leaves both off.
            when (remindTask?.reminderType) {
                ERemindType.BEFORE_DEAD_LINE.getCode() -> {
                    requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked = false
                    requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked = true
                }
                ERemindType.BEFORE_START_TIME.getCode() -> {
                    requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked = true
                    requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked = false
                }
                ERemindType.BOTH.getCode() -> {
                    requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked = true
                    requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked = true
                }
                else -> {
                    requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked = false
                    requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked = false
                }
            }
            // Runs after the switch mapping above, so a task without a start date has the
            // before-begin switch forced off, dimmed and disabled even when the stored type asked
            // for it. Taps on its row then show an error instead.
            if (taskDetailEntity.startDate== null) {
                requireView().findViewById<RelativeLayout>(R.id.rlBeforeBegin)
                    .setOnClickListener {
                        showToastError(getString(R.string.need_setup_start_time))
                    }
                requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked = false
                requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).alpha = 0.5F
                requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isEnabled = false
            }else{
                requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).alpha = 1F
                requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isEnabled = true
                requireView().findViewById<RelativeLayout>(R.id.rlBeforeBegin).isEnabled = true
            }
            requireView().findViewById<TextView>(R.id.tvDesc).text = HtmlCompat.fromHtml(
                getString(R.string.remind_task_desc), HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            // Visibility is computed from the switch states just set. The fields are filled before
            // initListener attaches the watchers, so these initial setText calls are not clamped
            // by them.
            checkDisplayStartTime()
            checkDisplayDeadline()
            setTextTimeBeforeStart()
            setTextTimeBeforeDeadline()
            initListener()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builder-style setter that returns this so the calls can be chained before showing.
     */
    fun setConsumerRemind(consumer: ((RemindTask?) -> Unit)): RemindTaskDialog {
        this.consumerRemind = consumer
        return this
    }

    fun setEnableStartOption(option: Boolean): RemindTaskDialog {
        this.enableStartOption = option
        return this
    }


    /**
     * The deadline amount block (rlTimeAfterV2) is visible only while the deadline switch is on;
     * GONE removes it from the layout.
     */
    private fun checkDisplayDeadline() {
        if (requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked) {
            requireView().findViewById<LinearLayout>(R.id.rlTimeAfterV2).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.rlTimeAfterV2).visibility = View.GONE
        }
    }

    /**
     * Same rule for the start-time block, driven by the before-begin switch.
     */
    private fun checkDisplayStartTime() {
        if (requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked) {
            requireView().findViewById<LinearLayout>(R.id.rlTimeBeforeStartV2).visibility =
                View.VISIBLE

        } else {
            requireView().findViewById<LinearLayout>(R.id.rlTimeBeforeStartV2).visibility =
                View.GONE
        }
    }

    private fun initListener() {
        try {
            // Watchers are attached here, after the initial text is in place; setTextBefore and
            // setTextAfter expect these exact instances to be registered.
            requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart)
                .addTextChangedListener(textBeforeWatcher)
            requireView().findViewById<EditText>(R.id.edtAfterOutOfDate)
                .addTextChangedListener(textAfterWatcher)
            // Opens the preset list for the start reminder; its selection overwrites
            // reminderStartTime (see switchOnBegin).
            requireView().findViewById<RelativeLayout>(R.id.rlTimeBeforeStart).setOnClickListener {
                GovCommon.disableView(it)
                switchOnBegin()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlTimeBeforeDeadline)
                .setOnClickListener {
                    GovCommon.disableView(it)
                    switchOnEnd()
                }

            // Keeps block visibility in step with each switch toggle; the callback arguments are
            // not used.
            requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).setOnCheckedChangeListener { buttonView, isChecked ->
                checkDisplayStartTime()
            }
            requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).setOnCheckedChangeListener { buttonView, isChecked ->
                checkDisplayDeadline()
            }
            requireView().findViewById<TextView>(R.id.btnSave).setOnClickListener {
                onDone()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
                dismissAllowingStateLoss()
            }
            // Decrement buttons stop at 0 and increment buttons stop at 999; for example, tapping
            // add at 999 leaves the field unchanged. Each value is written through setTextBefore
            // or setTextAfter so the watcher does not re-run.
            requireView().findViewById<AppCompatImageView>(R.id.ivSubBefore).setOnClickListener {
                val timeBefore =
                    requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).text.toString()
                        .toInt()
                if (timeBefore > 0) {
                    setTextBefore(timeBefore - 1)
                }
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivAddBefore).setOnClickListener {
                val timeBefore =
                    requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).text.toString()
                        .toInt()
                if (timeBefore < 999) {
                    setTextBefore(timeBefore + 1)
                }
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivSubAfter).setOnClickListener {
                val timeBefore =
                    requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).text.toString()
                        .toInt()
                if (timeBefore > 0) {
                    setTextAfter(timeBefore - 1)
                }
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivAddAfter).setOnClickListener {
                val timeBefore =
                    requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).text.toString()
                        .toInt()
                if (timeBefore < 999) {
                    setTextAfter(timeBefore + 1)
                }
            }
            // Period pickers change only the unit code (typeStartTime or typeDeadlineTime), not
            // the typed number.
            requireView().findViewById<LinearLayoutCompat>(R.id.lnBeforePeriod).onClick {
                showDialogChoosePeriodBefore()
            }
            requireView().findViewById<LinearLayoutCompat>(R.id.lnAfterPeriod).onClick {
                showDialogChoosePeriodAfter()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the result from the switches and fields rather than from what the sub-dialogs stored.
     * Any parse failure is caught below, and in that case the dialog neither calls back nor
     * dismisses.
     */
    private fun onDone() {
        try {
            // Amounts for switched-off reminders are zeroed first, so a stale value from a preset
            // choice is not sent back.
            if (!requireView().findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked) {
                remindTask?.reminderStartTime = 0
            }
            if (!requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked) {
                remindTask?.reminderDeadline = 0
            }
            // Each period's time is used as a multiplier on the typed number, falling back to 1
            // when the code has no matching period. If the period's time were 60, a field value of
            // 2 would store 120.
            val beforeStartPeriod = CommonEnums.TaskPeriod.enumOf(remindTask?.typeStartTime)
            val afterEndPeriod = CommonEnums.TaskPeriod.enumOf(remindTask?.typeDeadlineTime)
            // Branch order matters: both off, then both on, then deadline only, and otherwise
            // start only. In the last branch the before-begin switch must be on, because the first
            // branch already caught the all-off case.
            when {
                (!requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked && !requireView().findViewById<SwitchButton>(
                    R.id.swBeforeBegin
                ).isChecked) -> {
                    remindTask?.reminderType = ERemindType.NONE.getCode()
                    remindTask?.reminderStartTime = 0
                    remindTask?.reminderDeadline = 0

                }
                (requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked && requireView().findViewById<SwitchButton>(
                    R.id.swBeforeBegin
                ).isChecked) -> {
                    remindTask?.reminderType = ERemindType.BOTH.getCode()
                    remindTask?.reminderStartTime =
                        requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).text.toString()
                            .toInt() * (beforeStartPeriod?.time ?: 1)
                    remindTask?.reminderDeadline =
                        requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).text.toString()
                            .toInt() * (afterEndPeriod?.time ?: 1)
                }
                requireView().findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked -> {
                    remindTask?.reminderType = ERemindType.BEFORE_DEAD_LINE.getCode()
                    remindTask?.reminderDeadline =
                        requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).text.toString()
                            .toInt() * (afterEndPeriod?.time ?: 1)
                }
                else -> {
                    remindTask?.reminderType = ERemindType.BEFORE_START_TIME.getCode()
                    remindTask?.reminderStartTime =
                        requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).text.toString()
                            .toInt() * (beforeStartPeriod?.time ?: 1)
                }
            }

            // The callback receives the same RemindTask instance that was passed to setRemind, now
            // mutated. Dismissal comes after the callback.
            consumerRemind?.invoke(remindTask)
            this@RemindTaskDialog.dismissAllowingStateLoss()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Detaches the watcher while writing, because setText would otherwise fire afterTextChanged,
     * which calls back into this method. The cursor is then moved to the end of the new text.
     */
    private fun setTextAfter(timeBefore: Int) {
        requireView().findViewById<EditText>(R.id.edtAfterOutOfDate)
            .removeTextChangedListener(textAfterWatcher)
        requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).setText("$timeBefore")
        requireView().findViewById<EditText>(R.id.edtAfterOutOfDate)
            .setSelection(requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).text.length)
        requireView().findViewById<EditText>(R.id.edtAfterOutOfDate)
            .addTextChangedListener(textAfterWatcher)
    }

    private fun setTextBefore(timeBefore: Int) {
        requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart)
            .removeTextChangedListener(textBeforeWatcher)
        requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).setText("$timeBefore")
        requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).setSelection(
            requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).text.length
        )
        requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart)
            .addTextChangedListener(textBeforeWatcher)
    }

    /**
     * The label comes from a TaskRemind lookup on the raw deadline amount, defaulting to one_hour.
     * The field shows the amount divided by the period's time using integer division. For example,
     * 90 with a time of 60 shows 1, while 30 with a time of 60 gives 0 and falls back to 1.
     */
    private fun setTextTimeBeforeDeadline() {
        requireView().findViewById<TextView>(R.id.tvUnitTimeBeforeDeadline).text = getString(
            CommonEnums.TaskRemind.enumOf(
                remindTask?.reminderDeadline
            )?.getValue() ?: R.string.one_hour
        )
        // A missing, zero or negative amount also shows the default of 1.
        if (remindTask?.reminderDeadline == null || (remindTask?.reminderDeadline
                ?: 0) <= 0
        ) {
            requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).setText("1")
        } else {
            val afterDeadline = CommonEnums.TaskPeriod.enumOf(remindTask?.typeDeadlineTime)
            val afterTime = remindTask?.reminderDeadline?.div((afterDeadline?.time ?: 1))
            if ((afterTime ?: 1) < 1) {
                requireView().findViewById<EditText>(R.id.edtAfterOutOfDate).setText("1")
            } else {
                requireView().findViewById<EditText>(R.id.edtAfterOutOfDate)
                    .setText("$afterTime")
            }
        }
        // Period label defaults to DAY's key when typeDeadlineTime has no matching period.
        requireView().findViewById<TextView>(R.id.tvPeriodAfter)
            .setText(
                CommonEnums.TaskPeriod.enumOf(remindTask?.typeDeadlineTime)?.getValue()
                    ?: CommonEnums.TaskPeriod.DAY.getKey()
            )

    }

    /**
     * Mirror of the deadline version with defaults of 30, thirty_minute and MINUTES. Called again
     * after a preset is chosen, while the watcher is attached, so the written text also passes
     * through the clamp.
     */
    private fun setTextTimeBeforeStart() {
        requireView().findViewById<TextView>(R.id.tvUnitTimeBeforeStart).text = getString(
            CommonEnums.TaskRemind.enumOf(
                remindTask?.reminderStartTime
            )?.getValue() ?: R.string.thirty_minute
        )
        if (remindTask?.reminderStartTime == null || (remindTask?.reminderStartTime
                ?: 0) <= 0
        ) {
            requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).setText("30")
        } else {
            val beforeStart = CommonEnums.TaskPeriod.enumOf(remindTask?.typeStartTime)
            val beforeTime = remindTask?.reminderStartTime?.div((beforeStart?.time ?: 1))
            if ((beforeTime ?: 1) < 1) {
                requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).setText("30")
            } else {
                requireView().findViewById<EditText>(R.id.edtUnitTimeBeforeStart).setText("${beforeTime ?: 30}")
            }
        }
        requireView().findViewById<TextView>(R.id.tvPeriodBefore)
            .setText(
                CommonEnums.TaskPeriod.enumOf(remindTask?.typeStartTime)?.getValue()
                    ?: CommonEnums.TaskPeriod.MINUTES.getKey()
            )
    }

    /**
     * Selecting a period stores its value as typeDeadlineTime, or 30 when the value is null, and
     * relabels the period. The number field is not recalculated, so the next save multiplies the
     * typed number by the new period's time.
     */
    private fun showDialogChoosePeriodAfter() {
        try {
            ListTaskPeriodDialog()
                .setOptionSelected(
                    remindTask?.typeDeadlineTime
                )
                .setConsumer_2 { bottomSheetModel, _ ->
                    remindTask?.typeDeadlineTime = bottomSheetModel.value ?: 30
                    requireView().findViewById<TextView>(R.id.tvPeriodAfter)
                        .setText(
                            CommonEnums.TaskPeriod.enumOf(remindTask?.typeDeadlineTime)
                                ?.getValue()
                                ?: CommonEnums.TaskPeriod.DAY.getKey()
                        )
                }
                .also { it.title = getString(R.string.reminder_before_end) }
                .show(fragmentManager!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Same flow for the start reminder, writing typeStartTime and the tvPeriodBefore label.
     */
    private fun showDialogChoosePeriodBefore() {
        try {
            ListTaskPeriodDialog()
                .setOptionSelected(
                    remindTask?.typeStartTime
                )
                .setConsumer_2 { bottomSheetModel, _ ->
                    remindTask?.typeStartTime = bottomSheetModel.value ?: 30
                    requireView().findViewById<TextView>(R.id.tvPeriodBefore)
                        .setText(
                            CommonEnums.TaskPeriod.enumOf(remindTask?.typeStartTime)
                                ?.getValue()
                                ?: CommonEnums.TaskPeriod.MINUTES.getKey()
                        )
                }
                .also { it.title = getString(R.string.reminder_before_begin_2) }
                .show(fragmentManager!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // Keeps the typed value within 0..999; an empty field falls back to 0
    private val textAfterWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Values above 999 are rewritten to 999. Because setTextAfter detaches this watcher during
        // its own write, the correction does not trigger a second pass.
        override fun afterTextChanged(s: Editable?) {
            if (s != null && s.isNotEmpty()) {
                var timeAfter = s.toString().toInt()
                if (timeAfter > 999) {
                    setTextAfter(999)
                    timeAfter = 999
                }
                if (timeAfter < 0) {
                    setTextAfter(0)
                }
            } else {
                setTextAfter(0)
            }

        }

    }
    // Keeps the typed value within 0..999; an empty field falls back to 0
    private val textBeforeWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // The early return skips parsing once the empty field has been replaced with 0.
        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) {
                setTextBefore(0)
                return
            }
            // Anything longer than an Int can hold, or anything non-numeric, makes toInt throw
            // here, inside the listener.
            var timeBefore = s.toString().toInt()
            if (timeBefore > 999) {
                setTextBefore(999)
                timeBefore = 999
            }
            if (timeBefore < 0) {
                setTextBefore(0)
            }
        }

    }


    /**
     * Shows the preset list with the current start amount preselected. The chosen raw value
     * replaces reminderStartTime without the period multiplier, and setTextTimeBeforeStart then
     * rebuilds the label and field from it.
     */
    private fun switchOnBegin() {
        try {
            ListTaskDialog()
                .setOptionSelected(remindTask?.reminderStartTime)
                .setConsumer_2 { bottomSheetModel, _ ->
                    remindTask?.reminderStartTime = bottomSheetModel.value
                    setTextTimeBeforeStart()
                }
                .also {
                    it.chooseOption = remindTask?.reminderStartTime
                    it.title = getString(R.string.reminder_before_begin)
                }
                .show(fragmentManager!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Same flow for the deadline amount, refreshing through setTextTimeBeforeDeadline.
     */
    private fun switchOnEnd() {
        try {
            ListTaskDialog()
                .setOptionSelected(remindTask?.reminderDeadline)
                .setConsumer_2 { bottomSheetModel, _ ->
                    remindTask?.reminderDeadline = bottomSheetModel.value
                    setTextTimeBeforeDeadline()
                }
                .also {
                    it.chooseOption = remindTask?.reminderDeadline
                    it.title = getString(R.string.reminder_before_end)
                }
                .show(fragmentManager!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Stores the reference itself, not a copy; everything the dialog edits lands on this object.
     */
    fun setRemind(remindTask: RemindTask?): RemindTaskDialog {
        this.remindTask = remindTask
        return this
    }

    /**
     * Only delegates to the base implementation; the watchers and listeners are not detached here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
