/*
 * Lets the user edit a task's description in a rich-text editor and save it. initView reads the
 * task id and the old description from arguments made by newBundle. It then loads the description
 * as HTML, strips blank-line pairs, puts the cursor at the end and opens the keyboard. Save sends
 * the editor's HTML through ServiceBusiness.updateField; on success it posts an
 * UpdateDescriptionEvent on EventBus and goes back. Cancel only goes back.
 */
package vn.cyretro.taskgov.ui.adddescriptions

import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import com.chinalwb.are.AREditor
import com.thekhaeng.pushdownanim.PushDownAnim
import org.greenrobot.eventbus.EventBus
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.entity.task.param.FieldNameAndValue
import vn.cyretro.taskgov.entity.task.param.UpdateFieldParams
import vn.cyretro.taskgov.events.UpdateDescriptionEvent
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

class AddDescriptionFragment : BaseFragment<IAddDesciptionPresenter>(), IAddDescriptionView,
    View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_task_detail_add_description
    private var description: String? = null
    private var taskId: Int? = null

    companion object {

        const val KEY_TASK_ID = "KEY_TASK_ID"
        const val KEY_TASK_DES = "KEY_TASK_DES"
        /**
         * Builds the arguments that getDataBundle reads back under the same two keys; either value
         * may be null.
         */
        fun newBundle(taskID: Int?, description: String?): Bundle {
            return bundleOf(KEY_TASK_ID to taskID, KEY_TASK_DES to description)
        }

    }

    private fun getDataBundle() {
        // getInt gives 0, not null, when the id is missing or was stored as null, so taskId is
        // null only when there are no arguments at all.
        taskId = arguments?.getInt(KEY_TASK_ID)
        description = arguments?.getString(KEY_TASK_DES)
    }

    override fun initView(mView: View) {
        try {
            getDataBundle()
            // The cast needs rlToolbar to sit in a LinearLayout. Any exception here or below jumps
            // to the catch and skips the rest of the setup.
            val params = (requireView().findViewById<RelativeLayout>(R.id.rlToolbar)).layoutParams as LinearLayout.LayoutParams
            // Pushes the toolbar down by the height of the status bar so it is not drawn under it.
            params.topMargin = GovCommon.getHeightStatusBar(mActivity)
            requireView().findViewById<RelativeLayout>(R.id.rlToolbar).layoutParams = params
            // Resize mode shrinks the window above the soft keyboard, so the editor and its
            // toolbar stay visible while typing.
            mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Both buttons send their taps to this fragment's onClick, which tells them apart by
            // view id.
            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.rlCancel))
                .setScale(PushDownAnim.MODE_SCALE, 0.89f).setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.rlSave))
                .setScale(PushDownAnim.MODE_SCALE, 0.89f).setOnClickListener(this)
            requireView().findViewById<AREditor>(R.id.areEditor).mAre.setHint(R.string.type_desc)
            // A null description loads as empty text; leading and trailing whitespace is trimmed
            // before parsing.
            requireView().findViewById<AREditor>(R.id.areEditor).fromHtml(
                (description ?: "").trim()
            )
            // Reloads the editor with its text, formatting kept, trimmed and with every "\n\n"
            // removed. For example, "a\n\nb" becomes "ab".
            requireView().findViewById<AREditor>(R.id.areEditor).mAre.setText(
                requireView().findViewById<AREditor>(R.id.areEditor).mAre.text?.trim()
                    ?.let { text ->
                        SpannableStringBuilder(text).apply {
                            // A run with an odd count keeps one newline: "a\n\n\nb" becomes
                            // "a\nb", and "\n\n\n\n" becomes empty.
                            while (indexOf("\n\n") >= 0) delete(indexOf("\n\n"), indexOf("\n\n") + 2)
                        }
                    }
            )
            // Move the cursor to the end of the loaded text
            Handler().postDelayed(
                {
                    // Uses view? rather than requireView, because the fragment may have lost its
                    // view by the time this runs 300 ms later.
                    view?.findViewById<AREditor>(R.id.areEditor)?.let { editor ->
                        editor.mAre.setSelection(
                            GovCommon.replaceHtml(
                                editor.mAre.text.toString()
                            ).length
                        )
                    }
                }, 300
            )
            // Moves the editor's own formatting toolbar into the lnAreToolBar container of this
            // layout.
            val mToolbar = requireView().findViewById<AREditor>(R.id.areEditor).getmToolbar()
            requireView().findViewById<LinearLayout>(R.id.lnAreToolBar).addView(mToolbar)
            subscribeWithDelay {
                KeyboardUtils.showKeyboardWithEditText(requireView().findViewById<AREditor>(R.id.areEditor).mAre)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onClick(p0: View?) {
        if (p0 != null) {
            GovCommon.disableView(p0)
        }
        when (p0?.id) {
            R.id.rlCancel -> {
                onBackPressed()
            }
            R.id.rlSave -> {
                showDialogLoading()
                // Saves the trimmed HTML as the Description field of task taskId, which may be 0
                // or null as read in getDataBundle.
                ServiceBusiness.updateField(UpdateFieldParams(
                    ValueKey = taskId,
                    fieldNameAndValue = FieldNameAndValue(Description = (requireView().findViewById<AREditor>(R.id.areEditor).mAre.html.trim()))
                ), object : ICallbackResponse<Any> {
                    override fun onSuccess(data: Any?) {
                        hideDialogLoading()
                        // The posted HTML is read from the editor again, untrimmed and with "\n\n"
                        // removed, so it can differ from the value that was saved.
                        EventBus.getDefault().post(UpdateDescriptionEvent(requireView().findViewById<AREditor>(R.id.areEditor).mAre.html.replace("\n\n", "")))
                        onBackPressed()
                    }

                    override fun onFail(error: String?) {
                        // The screen stays open on failure, so the typed text is kept and the user
                        // can save again.
                        showToastError(getString(R.string.ApplicationError))
                        hideDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideDialogLoading()
                    }

                })
            }
        }
    }

    override fun getPresenter(): IAddDesciptionPresenter {
        // Pairs a new presenter with this fragment as its view and the base's compositeDisposable.
        return AddDesciptionPresenter(this, compositeDisposable)
    }

}
