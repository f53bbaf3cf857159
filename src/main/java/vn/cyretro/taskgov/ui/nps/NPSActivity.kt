/*
 * Shows a survey page inside a WebView and closes itself when the page signals it is done.
 * initView reads NPSResponse JSON from the EXTRA_URL_NPS intent extra, loads its urlPerformSurvey
 * and exposes WebAppInterface to the page as the Android object. After each page load, click
 * listeners on CloseForm, Submit and Submit-more call back into that object. Requests containing
 * UpdateCancelCount or SaveServeyResult also finish the activity. Leaving through back reports a
 * cancel through NPSPresenter.updateCancelNPS with the survey ID.
 */
package vn.cyretro.taskgov.ui.nps

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.customview.CustomToolbar
import vn.cyretro.taskgov.entity.NPSResponse
import vn.cyretro.taskgov.entity.task.param.CancelCountSurveyParam
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.extensions.onClick

class NPSActivity : BaseActivity<NPSPresenter>(), INPSurvey.INPSView {
    /**
     * Joins entries into key=value pairs separated by &, URL-encoding only the FullName value. For
     * example, {FullName: "A B", Id: "7"} gives FullName=A+B&Id=7. On an exception, the partial
     * string built so far is returned.
     */
    private fun buildQuery(map: Map<String, String>): String {
        val result = StringBuilder()
        try {
            var first = true
            for ((key, value) in map) {
                // The separator goes before every pair except the first, so no leading or trailing
                // & appears.
                if (first) first = false else result.append("&")

                if (key == "FullName") {
                    result.append(key).append("=").append(
                        URLEncoder.encode(
                            value,
                            "utf-8"
                        )
                    )
                } else {
                    result.append(key).append("=").append(value)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result.toString()
    }

    private fun callApiCancelCount() {
        // Sends the fixed 4, 5 and TASKGO values with the survey ID. The ID is null when the extra
        // was empty or failed to parse.
        getMPresenter().updateCancelNPS(CancelCountSurveyParam(4, 5, "TASKGO", response?.surveyID))
    }


    /**
     * Set once in initView and read by callApiCancelCount.
     */
    var response: NPSResponse? = null


    override fun getPresenter(): NPSPresenter = NPSPresenter(this, getCompositeDisposable())

    override fun getLayoutId() = R.layout.activity_nps
    /**
     * Host reference for isSurveyPage. It stays empty until initView has parsed the extra.
     */
    var urlOrg: String = ""

    private fun isSurveyPage(link: String?): Boolean {
        if (link == null) return false
        val surveyHost = Uri.parse(urlOrg).host ?: return false
        val target = Uri.parse(link)
        val scheme = target.scheme ?: return false
        if (!scheme.equals("https", ignoreCase = true) && !scheme.equals("http", ignoreCase = true)) {
            return false
        }
        return surveyHost.equals(target.host, ignoreCase = true)
    }
    /**
     * Splits the query on & and each pair at its first =, URL-decoding both sides into an
     * insertion-ordered map. For example, a=1&b=x%20y gives {a=1, b=x y}. A later duplicate key
     * overwrites the earlier value. The URL must have a query, and every pair must contain =.
     */
    private fun splitQuery(url: URL): Map<String, String> {
        val queryPairs: MutableMap<String, String> = LinkedHashMap()
        val query = url.query
        val pairs: List<String> = query.split("&".toRegex())
        for (pair in pairs) {
            val idx = pair.indexOf("=")
            queryPairs[URLDecoder.decode(pair.substring(0, idx), "UTF-8")] =
                URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
        }
        return queryPairs
    }

    override fun initView() {
        try {
            // Runs first, so the current time in milliseconds reaches GovCommon.setShowNPS even if
            // later steps throw.
            GovCommon.setShowNPS(Calendar.getInstance().timeInMillis)
            super.setHideKeyBroadWhenTouchOutSiteEditText(false)
            // A missing extra becomes the text "null", which is not empty, so it still goes to
            // Gson.
            val urlRequest = intent.getStringExtra("EXTRA_URL_NPS").toString()
            // Empty text or invalid JSON leaves response null instead of throwing.
            response = if (urlRequest.isEmpty()) null else try {
                GsonBuilder().enableComplexMapKeySerialization().create().fromJson<NPSResponse?>(
                    urlRequest, object :
                        TypeToken<NPSResponse?>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            urlOrg = response?.urlPerformSurvey ?: ""
           // With no response, urlOrg is empty and URL("") throws MalformedURLException. The outer
           // catch then passes it to GovCommon.handleException, and the WebView is left
           // unconfigured.
           val  url = URL(urlOrg)
            val sanitizer = UrlQuerySanitizer()
            sanitizer.allowUnregisteredParamaters = true
            sanitizer.parseUrl(urlOrg)
            sanitizer.getValue("FullName")
            // JavaScript must be on for the injected click listeners and the Android bridge to
            // run.
            findViewById<WebView>(R.id.wvContentDetail).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.wvContentDetail).settings.loadWithOverviewMode = true
            findViewById<WebView>(R.id.wvContentDetail).settings.domStorageEnabled = true
            findViewById<WebView>(R.id.wvContentDetail).settings.javaScriptCanOpenWindowsAutomatically = true
            findViewById<WebView>(R.id.wvContentDetail).settings.pluginState = WebSettings.PluginState.ON

            // Wide viewport with overview mode lays the page out at its own width and zooms out to
            // fit. Pinch zoom stays on while the on-screen zoom buttons are hidden.
            findViewById<WebView>(R.id.wvContentDetail).settings.useWideViewPort = true
            findViewById<WebView>(R.id.wvContentDetail).settings.builtInZoomControls = true
            findViewById<WebView>(R.id.wvContentDetail).settings.displayZoomControls = false
            findViewById<WebView>(R.id.wvContentDetail).settings.setSupportZoom(true)
            findViewById<WebView>(R.id.wvContentDetail).settings.defaultTextEncodingName = "utf-8"
            findViewById<WebView>(R.id.wvContentDetail).loadUrl("" + url)
            // Pages reach this bridge as window.Android, which is the name the click handlers
            // below call.
            findViewById<WebView>(R.id.wvContentDetail).addJavascriptInterface(
                WebAppInterface(this),
                "Android"
            )
            findViewById<WebView>(R.id.wvContentDetail).webViewClient = object : WebViewClient() {

                // Listeners are attached again after every page load. Each script is a separate
                // evaluateJavascript call, so a missing element only breaks its own script.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // CloseForm finishes the activity at once, without the cancel report that back
                    // sends.
                    view?.evaluateJavascript("document.getElementById('CloseForm').addEventListener('click', function () {" +
                            "Android.close();" +
                            "});"){}


                    // Both submit buttons use the delayed close rather than the immediate one.
                    view?.evaluateJavascript("document.getElementById('Submit').addEventListener('click', function () {" +
                            "Android.closeDelay();" +
                            "});"){}

                    view?.evaluateJavascript("document.getElementById('Submit-more').addEventListener('click', function () {" +
                            "Android.closeDelay();" +
                            "});"){}
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // The survey page reports cancel or submit through these requests
                    val httpUrl = request?.url.toString()
                    // Matching is a substring test on the whole URL, so the keyword anywhere in
                    // the path or query triggers it. Returning super's null response lets the
                    // WebView still load the request normally.
                    when {
                        httpUrl.contains("UpdateCancelCount") -> {
                            finish()
                        }
                        httpUrl.contains("SaveServeyResult") -> {
                            finish()
                        }
                    }

                    return super.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // Returning true stops the WebView from navigating on its own. Links on the
                    // survey host are therefore loaded explicitly, and all others are handed to an
                    // ACTION_VIEW intent.
                    if (isSurveyPage(url)) {
                        view.loadUrl(url)
                    } else {
                        try {
                            // If no app can open the link, the exception goes to
                            // GovCommon.handleException and the current page stays.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                            GovCommon.handleException(e)
                        }
                    }
                    return true
                }
            }
            // The toolbar's back icon goes through onBackPressed, so it also reports a cancel.
            findViewById<CustomToolbar>(R.id.toolbarNPS).findViewById<AppCompatImageView>(R.id.ivLeft).onClick {
                onBackPressed()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * super finishes the activity first, and the cancel request is then sent while the activity is
     * finishing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        callApiCancelCount()
    }
   fun updateCancelCount(){
       callApiCancelCount()
   }

    class WebAppInterface(val activity: Activity) {
        /**
         * Finishes the activity immediately, ignoring any exception.
         */
        @JavascriptInterface
        fun close() {
            try {
                activity.finish()
            } catch (e: Exception) {

            }
        }
        @JavascriptInterface
        fun closeDelay() = try {
            // After 4000 ms the screen closes; the page has saved the answers, so no cancel is
            // reported. Any exception is swallowed.
            Handler().postDelayed({
                activity.finish()
            }, 4000)
        } catch (e: Exception) {

        }
        @JavascriptInterface
        fun validate() {

        }
    }

    /**
     * Left empty because this screen gets its link from the intent, not from the presenter.
     */
    override fun getLinkNPSSuccess(link: String) {
    }

    override fun onError() {

    }


}
