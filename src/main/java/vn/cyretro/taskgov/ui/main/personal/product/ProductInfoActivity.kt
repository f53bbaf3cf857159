package vn.cyretro.taskgov.ui.main.personal.product

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import java.util.Calendar
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.utils.GovCommon

class ProductInfoActivity : BaseActivity<ProductInfoPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_product_info
    }

    override fun initView() {
        try {
            val heightStatusBar = findViewById<View>(R.id.heightStatusBar)
            GovCommon.setFullStatusBarLight(this, heightStatusBar)
            val tvCopyRight=findViewById<TextView>(R.id.tvCopyRight)
            tvCopyRight.text= HtmlCompat.fromHtml(String.format(getString(R.string.copyright),
                Calendar.getInstance().get(Calendar.YEAR).toString() ), HtmlCompat.FROM_HTML_MODE_LEGACY)
            val tvVersion=findViewById<TextView>(R.id.tvVersion)
            // The version number is a literal passed into the string resource, so it does not
            // follow the build's own version.
            tvVersion.text = getString(R.string.version, "2.5" )

            findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                finish()
            }

            findViewById<RelativeLayout>(R.id.rlPolicy).setOnClickListener {
                mNavigator.openUrl("http://www.product.example/chinh-sach-bao-mat")
                // After the page is opened, the tapped row itself is handed to
                // GovCommon.disableView.
                GovCommon.disableView(it)
            }

            findViewById<LinearLayout>(R.id.lnPrivacyPolicy).setOnClickListener {
                mNavigator.openUrl("https://tasks.example/privacy")
                GovCommon.disableView(it)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): ProductInfoPresenter {
        // The presenter gets this activity as its view and the activity's composite disposable.
        return ProductInfoPresenter(this, getCompositeDisposable())
    }
}
