/*
 * Picks the first screen at launch. A stored COOKIE preference that is non-null and non-empty
 * leads to MainActivity, and anything else leads to LoginActivity. Each route runs after a 1500 ms
 * subscribeWithDelay, and finish() then drops the splash from the back stack.
 */
package vn.cyretro.taskgov.ui.splash

import android.content.Intent
import android.view.View
import java.util.concurrent.TimeUnit
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.ui.login.LoginActivity
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper

class SplashActivity : BaseActivity<SplashPresenter>(){
    override fun getLayoutId() = R.layout.activity_splash

    override fun initView() {
        try {
            GovCommon.setFullStatusBarLight(this)
            GovCommon.setHeightStatusBar(this, findViewById<View>(R.id.viewStatusBar))
            val cookie = PreferenceHelper.getInstance().get("COOKIE", String::class.java)
            // Null and empty are treated the same, so a stored "" cookie sends the user to
            // LoginActivity.
            if(cookie != null && cookie.isNotEmpty()){
                subscribeWithDelay(
                    1500,
                    TimeUnit.MILLISECONDS
                ) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }else{
                subscribeWithDelay(
                    1500,
                    TimeUnit.MILLISECONDS
                ) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }

        }catch (e:Exception){
            // If the status bar setup or the preference read throws, no navigation is scheduled.
            // The delayed lambdas run later, outside this try.
            GovCommon.handleException(e)
        }

    }

    override fun getPresenter() = SplashPresenter()
}
