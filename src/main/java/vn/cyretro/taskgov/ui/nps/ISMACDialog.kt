/*
 * Dialog fragment that shows a WebView with JavaScript enabled. The WebView is filled with a fixed
 * inline HTML snippet instead of a fetched page.
 */
package vn.cyretro.taskgov.ui.nps

import android.view.View
import android.webkit.WebView
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam
import vn.cyretro.taskgov.utils.GovCommon

class ISMACDialog : BaseDialogFragment() {
    private var param: GetLinkSurveyParam?=null
    override fun getLayoutId(): Int = R.layout.dialog_ismac

    /**
     * Width is the screen width minus the dimen_50 offset. If that offset resolves to 150 px on a
     * 1080 px screen, the dialog is 930 px wide.
     */
    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(
            R.dimen.dimen_50
        )
    }

    override fun initView(view: View) {
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // The markup is passed as UTF-8 text/html, so no network request is made.
        requireView().findViewById<WebView>(R.id.webView).loadData("<b>Jane Doe</b> 1234","text/html;charset=utf-8","UTF-8")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
