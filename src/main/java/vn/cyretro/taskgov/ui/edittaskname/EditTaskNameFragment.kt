/*
 * Screen for renaming a task. It opens with the current name filled in and keeps Save enabled only
 * while the field holds text. On Save it sends the new name as a field update through
 * ServiceBusiness. The task id and name arrive in the arguments Bundle built by newBundle and are
 * read at the start of initView. A successful save posts an UpdateTaskNameEvent with the new text
 * on the default EventBus and closes the screen; a failure shows a generic error toast.
 */
package vn.cyretro.taskgov.ui.edittaskname

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.thekhaeng.pushdownanim.PushDownAnim

import org.greenrobot.eventbus.EventBus

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.entity.task.param.FieldNameAndValue
import vn.cyretro.taskgov.entity.task.param.UpdateFieldParams
import vn.cyretro.taskgov.events.UpdateTaskNameEvent
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

class EditTaskNameFragment() : BaseFragment<IEditTaskNamePresenter>(), IEditTaskNameView,
    View.OnClickListener {

    companion object {
        const val KEY_TASK_ID = "KEY_TASK_ID"
        const val KEY_TASK_NAME = "KEY_TASK_NAME"
        /**
         * new bundle
         */
        fun newBundle(taskID: Int?, taskName: String?): Bundle {
            // The keys match the ones getDataBundle reads back, and either value may be null.
            return bundleOf(KEY_TASK_ID to taskID, KEY_TASK_NAME to taskName)
        }
    }

    /**
     * task id
     */
    private var taskId: Int? = null

    /**
     * task name
     */
    private var taskName: String? = null

    override fun getLayoutId(): Int
        = R.layout.fragment_task_detail_edit_name

    /**
     * get data
     */
    private fun getDataBundle() {
        // Bundle.getInt returns 0 when the id is missing or was stored as null, so taskId is null
        // only when there are no arguments at all.
        taskId = arguments?.getInt(KEY_TASK_ID)
        taskName = arguments?.getString(KEY_TASK_NAME)
    }

    override fun initView(view: View) {
        getDataBundle()
        // Pushes the toolbar down by the status bar height. The cast requires rlToolbar's parent
        // to be a LinearLayout.
        val param = requireView().findViewById<RelativeLayout>(R.id.rlToolbar).layoutParams as LinearLayout.LayoutParams
        param.topMargin = GovCommon.getHeightStatusBar(context!!)
        requireView().findViewById<RelativeLayout>(R.id.rlToolbar).layoutParams = param

        // Cancel and Save both send their clicks to this fragment's onClick through the push-down
        // animation wrapper.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.rlCancel))
            .setScale(
                0,
                0.89f
            )
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.rlSave))
            .setScale(
                0,
                0.89f
            )
            .setOnClickListener(this)

        // The name is set before the watcher is attached, so this prefill does not run
        // onTextChanged, and Save starts in whatever state the layout gives it.
        requireView().findViewById<AppCompatEditText>(R.id.edtTaskName).setText(taskName)

        requireView().findViewById<AppCompatEditText>(R.id.edtTaskName)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any non-empty text counts, so a name made only of spaces still enables Save.
                    // Clearing the field disables Save and turns its label gray.
                    if (s != null && s.isNotEmpty()) {
                        requireView().findViewById<RelativeLayout>(R.id.rlSave).isEnabled = true
                        requireView().findViewById<AppCompatTextView>(R.id.tvSave).setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.textBlue
                            )
                        )
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rlSave).isEnabled = false
                        requireView().findViewById<AppCompatTextView>(R.id.tvSave).setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.textGray
                            )
                        )
                    }
                }
            })
        // The keyboard for the name field is opened through subscribeWithDelay rather than
        // directly inside initView.
        subscribeWithDelay {
            val edtTextContainsText: AppCompatEditText = requireView().findViewById(R.id.edtTaskName)
            KeyboardUtils.showKeyboardWithEditText(edtTextContainsText)
        }
    }

    override fun getPresenter(): IEditTaskNamePresenter {
        // The returned presenter plays no part in saving; onClick calls ServiceBusiness directly.
        return EditTaskNamePresenter(this, compositeDisposable)
    }

    override fun onClick(v: View?) {
        try {
            v?.let { GovCommon.disableView(it) }
            when (v?.id) {
                R.id.rlCancel -> onBackPressed()
                R.id.rlSave -> {
                    showDialogLoading()
                    // Only the task id and the typed name are filled in, and every other part of
                    // the update is left null. For example, typing Report sends taskId with a
                    // FieldNameAndValue carrying Report in its second slot.
                    val params = UpdateFieldParams(
                        null,
                        null,
                        taskId,
                        FieldNameAndValue(
                            null,
                            requireView().findViewById<AppCompatEditText>(R.id.edtTaskName).text.toString(),
                            null,
                            null,
                            null,
                            null,
                            null
                        ),
                        null
                    )
                    ServiceBusiness.updateField(
                        params,
                        object : ICallbackResponse<Any> {
                            override fun onFinish() {
                                super.onFinish()
                                // The loading dialog is hidden here as well as in onSuccess and
                                // onFail.
                                hideDialogLoading()
                            }

                            override fun onSuccess(response: Any?) {
                                // The event text is read again from the field when the reply
                                // arrives, through requireView, which throws if the fragment has
                                // no view. That is why it is read before onBackPressed leaves the
                                // screen.
                                EventBus.getDefault().post(
                                    UpdateTaskNameEvent(
                                        requireView().findViewById<AppCompatEditText>(R.id.edtTaskName).text.toString()
                                    )
                                )
                                onBackPressed()
                                hideDialogLoading()
                            }

                            override fun onFail(error: String?) {
                                showToastError(getString(R.string.ApplicationError))
                                hideDialogLoading()
                            }
                        })
                }
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while building the params or starting the update call.
            GovCommon.handleException(e)
        }

    }
}
