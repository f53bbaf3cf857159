// Stand-in for the unserved Firebase library (FirebaseAnalytics): only the members this app
// calls. Nothing is sent anywhere: the current screen is kept and logged.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {
    var currentScreenName: String? = null
        private set
    var currentScreenClass: String? = null
        private set

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        currentScreenName = screenName
        currentScreenClass = screenClassOverride ?: activity.javaClass.simpleName
        Log.d("FirebaseAnalytics", "screen: $currentScreenName ($currentScreenClass)")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
