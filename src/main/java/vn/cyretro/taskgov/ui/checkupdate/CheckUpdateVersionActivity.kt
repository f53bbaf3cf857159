/*
 * Shows a prompt that a new app version exists. initView reads the release notes and the
 * force-update flag from the launching intent. bindView then renders them, and addListener wires
 * the two buttons. For a forced update, Skip is hidden and back is ignored, so the only way out is
 * Update now. Update now opens this app's store page and finishes.
 */
package vn.cyretro.taskgov.ui.checkupdate

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import com.chinalwb.are.android.inner.Html
import kotlinx.android.synthetic.main.activity_check_update_version.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.extensions.onClick

class CheckUpdateVersionActivity : BaseActivity<CheckUpdateVersionPresenter>(),
    ICheckUpdate.ICheckUpdateView {

    override fun getPresenter(): CheckUpdateVersionPresenter {
        return CheckUpdateVersionPresenter(this, compositeDisposable)
    }

    /**
     * When true, the user can only leave through the store link.
     */
    private var isForceUpdate = false
    private var whatNews: String = ""

    private fun addListener() {
        try {
            tvUpdateNow.onClick {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(String.format(getString(R.string.appirator_market_url), packageName))
                        )
                    )
                    // Closes the prompt once the store page is launched. If the launch throws, the
                    // catch leaves the prompt open.
                    finish()
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }
            }
            tvSkip.onClick {
                onBackPressed()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindView() {
        try {

            // Release notes arrive as HTML and are rendered with the editor library's Html, using
            // flags 0.
            tvWhatNews.text = Html.fromHtml(whatNews, 0)
            // Hiding Skip on a forced update leaves Update now as the only button.
            if (isForceUpdate) {
                tvSkip.visibility = View.GONE
            } else {
                tvSkip.visibility = View.VISIBLE
            }
            tvTitle.text = String.format(
                getString(R.string.update_new_version),
                getString(R.string.app_name).toUpperCase()
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun getDataIntent() {
        try {
            whatNews = intent.getStringExtra("EXTRA_WHAT_NEWS").toString()
            // If the flag is missing, the default of false keeps the update optional.
            isForceUpdate = intent.getBooleanExtra("EXTRA_FORCE_UPDATE", false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_update_version
    }

    override fun initView() {
        GovCommon.setFullStatusBar(this)
        getDataIntent()
        // bindView must run after getDataIntent, because it renders the fields read there.
        bindView()
        addListener()
    }

    override fun onBackPressed() {
        // Back is ignored on forced updates. This also blocks tvSkip, which calls onBackPressed.
        if (!isForceUpdate) {
            super.onBackPressed()
        }
    }

}
