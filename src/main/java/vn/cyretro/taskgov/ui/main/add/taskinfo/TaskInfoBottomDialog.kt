/*
 * Shows a bottom-sheet dialog for entering a task's document number, text excerpt and optional due
 * date. initView prefills the fields from taskExcerpt, and onClick handles every click. The due
 * date is kept in selectedDate, and whether it is null decides which of two date rows is visible.
 * On save, a non-null taskID sends the values to the server through ServiceBusiness.updateField
 * and closes after success. A null taskID hands the values to listener.onSave and closes at once.
 */
package vn.cyretro.taskgov.ui.main.add.taskinfo

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.thekhaeng.pushdownanim.PushDownAnim
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.BaseBottomSheetDialogFragment
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.FormSingleDateDialog
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.task.param.FieldNameAndValue
import vn.cyretro.taskgov.entity.task.param.UpdateFieldParams
import vn.cyretro.taskgov.events.EventReloadTask
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

/**
 * taskID picks the save path: when set, saving updates the record keyed by that ID; when null, the
 * values go to listener, which defaults to a no-op.
 */
class TaskInfoBottomDialog(
    var taskExcerpt: TaskInfoObj? = null,
    var taskID: Int? = null,
    var listener: ICallback = object : ICallback { override fun onSave(obj: TaskInfoObj) {} }
) : BaseBottomSheetDialogFragment(), ITaskInfo.ITaskInfoView,
    View.OnClickListener {


    // Created in initView, so it is only usable once the view has been built.
    lateinit var mPresenter: TaskInfoPresenter

    // Read from GovCommon's cached user once, when the dialog object is constructed.
    var user: User = GovCommon.getCacheUser()

    // Null means no due date; both save paths use whatever it holds at the moment of saving.
    var selectedDate: Calendar? = null


    // Needs the inflated view; a stored dueDate becomes a Calendar and goes through
    // selectedDate(Calendar), so the text and row switch match a user pick.
    private fun bindView() {
        try {
            if (taskExcerpt != null) {
                requireView().findViewById<TextInputEditText>(R.id.edtDocumentNo)
                    .setText(taskExcerpt?.documentNo)
                requireView().findViewById<TextInputEditText>(R.id.edtTextExcerpt)
                    .setText(taskExcerpt?.textExcerpt)
                taskExcerpt?.dueDate?.let {
                    val calendar = Calendar.getInstance()
                    calendar.time = it
                    selectedDate(calendar)
                }
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * biến cố click cho các control
     */
    private fun initEvents() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivCloseFragmentAddTask).setOnClickListener(
                this
            )
            requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>(R.id.ivRemoveSelectDate).setOnClickListener(this)
            // Only the due-date frame gets the press animation, 50 ms down and 125 ms back; its
            // click still reaches onClick.
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<FrameLayout>(R.id.flDueDate))
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // Opens the picker on the current selection, or today when none is set; the picked Calendar
    // comes back through selectedDate(Calendar).
    private fun selectDueDate() {
        try {
            FormSingleDateDialog().setSelectDateType(ESelectDateType.SINGLE_DATE)
                .setCurrentSelectDate(selectedDate ?: Calendar.getInstance())
                .setConsumer { this.selectedDate(it) }
                .show(this.getFragmentManager()!!);
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // Stores the date and shows it as two-digit day, two-digit month and four-digit year, then
    // hides the empty row and shows the selected row; ivRemoveSelectDate undoes both.
    private fun selectedDate(timeRange: Calendar?) {
        selectedDate = timeRange
        requireView().findViewById<AppCompatTextView>(R.id.tvSelectedDate)
            .text = DateTimeUtil.convertDateToString(timeRange?.time, "dd/MM/yyyy")
        requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_info
    }

    override fun hideDiaLogDone() {
        super<BaseBottomSheetDialogFragment>.hideDiaLogDone()
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }


    override fun initView(rootView: View) {
        mPresenter = TaskInfoPresenter(this, getCompositeDisposable())
        /**
         * Bind dữ liệu
         */
        bindView()

        initEvents()
    }


    override fun onClick(v: View?) {
        /**
         * check null
         */
        if (v == null)
            return

        /**
         * disable view khi đang thực hiện onclick
         */
        GovCommon.disableView(v)

        /**
         * Ẩn bàn phím
         */
        KeyboardUtils.hideSoftKeyboard(mActivity)
        when (v.id) {
            R.id.ivCloseFragmentAddTask -> {
                dismiss()
            }
            R.id.tvSave -> {
                // With a taskID the excerpt becomes DocumentSubject and the document number
                // DocumentCode; the due date uses convertDateToString's default pattern, with an
                // unset date passed as null.
                taskID?.let {
                    val updateFieldParams = UpdateFieldParams(
                        ValueKey = taskID, fieldNameAndValue = FieldNameAndValue(
                            DocumentSubject = requireView().findViewById<TextInputEditText>(R.id.edtTextExcerpt).text.toString(),
                            DocumentCode = requireView().findViewById<TextInputEditText>(R.id.edtDocumentNo).text.toString(),
                            DocumentDate = DateTimeUtil.convertDateToString(selectedDate?.time),

                            )
                    )
                    ServiceBusiness.updateField(updateFieldParams, object : ICallbackResponse<Any>{
                        override fun onStart() {
                            super.onStart()

                        }

                        override fun onFinish() {
                            super.onFinish()
                            // Loading is hidden here as well as in onSuccess and onFail, so it
                            // closes however the call ends.
                            hideDialogLoading()
                        }

                        override fun onSuccess(response: Any?) {
                            hideDialogLoading()
                            // Posted before dismiss so subscribers can reload the task.
                            EventBus.getDefault().post(EventReloadTask())
                            dismiss()
                        }

                        // On failure the dialog stays open with the input intact, and only an
                        // error toast is shown.
                        override fun onFail(error: String?) {
                            showToastError(getString(R.string.ApplicationError))
                            hideDialogLoading()
                        }
                    })

                } ?: run {
                    // Nothing is sent here; the text fields are read as strings that may be empty,
                    // and dueDate is null when no date is set.
                    listener.onSave(
                        TaskInfoObj(
                            documentNo = requireView().findViewById<TextInputEditText>(R.id.edtDocumentNo).text.toString(),
                            dueDate = selectedDate?.time,
                            textExcerpt = requireView().findViewById<TextInputEditText>(R.id.edtTextExcerpt).text.toString()
                        )
                    )
                    dismiss()
                }
            }
            R.id.flDueDate -> {
                selectDueDate()
            }
            R.id.ivRemoveSelectDate -> {
                // Clearing the date puts both rows back to their state before any pick.
                this.selectedDate = null
                requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()

    }


    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }


    override fun showToastError(error: String?) {
        // A null message is shown as an empty string.
        GovCommon.showToastError(mActivity, error ?: "", 0)
    }

    // Holds the values passed between caller and dialog, both as prefill input and as the onSave
    // result.
    class TaskInfoObj(
        var documentNo: String?,
        var dueDate: Date?,
        var textExcerpt: String?,
    ) {
        /**
         * Uses convertDateToString's default pattern, whereas the dialog's label passes dd/MM/yyyy
         * explicitly.
         */
        fun getDate(): String? {
            return DateTimeUtil.convertDateToString(dueDate)
        }
    }

    // Receives the entered values when the dialog has no taskID.
    interface ICallback {
        fun onSave(obj: TaskInfoObj)
    }
}
