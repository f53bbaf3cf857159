/*
 * Keeps a static handle to the running Application, set in onCreate, and calls
 * PreferenceHelper.getInstance() once at startup.
 */
package vn.cyretro.taskgov

import android.app.Application

import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.utils.PreferenceHelper

class GovApplication : Application(){

    companion object {
        /**
         * Reading this before onCreate runs throws UninitializedPropertyAccessException.
         */
        lateinit var mInstance: GovApplication
    }

    private fun init(application: GovApplication) {
        mInstance = application
    }

    var currentActivity: BaseActivity<*>? = null

    override fun onCreate() {
        super.onCreate()
        init(this)
        PreferenceHelper.getInstance()
    }

}
