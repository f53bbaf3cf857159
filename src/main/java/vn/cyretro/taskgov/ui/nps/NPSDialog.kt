/*
 * Full-screen dialog that offers a survey. The close icon dismisses it, and the start label
 * requests the survey link through NPSPresenter while a loading indicator shows. On success, the
 * returned text is passed to NPSActivity as the EXTRA_URL_NPS extra. On failure, an error toast is
 * shown and the loading indicator is hidden.
 */
package vn.cyretro.taskgov.ui.nps

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.NPSResponse
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.extensions.onClick

class NPSDialog(var url: NPSResponse?) : BaseDialogFragment(), INPSurvey.INPSView {
    /**
     * Built at construction, this presenter calls back this dialog's getLinkNPSSuccess or onError.
     */
    private val mPresenter = NPSPresenter(this, getCompositeDisposable())
    /**
     * Assigned in initView, so startNPS works only after the view has been created.
     */
    private lateinit var param: GetLinkSurveyParam
    private fun closeNPS() {
        try {
            dismiss()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun startNPS() {
        try {
            showDialogLoading()
            mPresenter.getLinkNPS(param)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_survey

    override fun getLayoutHeight() = LinearLayout.LayoutParams.MATCH_PARENT

    override fun getLayoutWidth() = LinearLayout.LayoutParams.MATCH_PARENT

    override fun getLinkNPSSuccess(link: String) {
        hideDialogLoading()
        val intentApp = Intent(
            context,
            NPSActivity::class.java
        )
        // NPSActivity parses this extra as NPSResponse JSON, so link must be that JSON rather than
        // a bare URL.
        intentApp.putExtra("EXTRA_URL_NPS", link)
        startActivity(intentApp)
    }

    override fun hideDiaLogDone() {
        super<BaseDialogFragment>.hideDiaLogDone()
    }

    override fun onError() {
        showToastError(getString(R.string.ApplicationError))
        hideDialogLoading()
    }

    override fun initView(view: View) {
        val cacheUser = GovCommon.getCacheUser()
        // The request carries the fixed 4 and TASKGO values, the survey ID from the constructor
        // argument (null when it is absent) and the cached user's email.
        param = GetLinkSurveyParam(4, "", "TASKGO", url?.surveyID, null, cacheUser.email)
        requireView().findViewById<ImageView>(R.id.ivClose).onClick {
            closeNPS()
        }
        requireView().findViewById<TextView>(R.id.tvStartSurvey).onClick {
            startNPS()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // dismiss is called again during destruction, and any exception it throws goes to
        // GovCommon.handleException.
        closeNPS()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
