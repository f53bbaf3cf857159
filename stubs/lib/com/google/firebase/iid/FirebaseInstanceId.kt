// Stand-in for the unserved Firebase library (FirebaseInstanceId): only the members this app
// calls. The token is made once on this device and kept in SharedPreferences.
package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    /** This device's token, made on first use. */
    val token: String?
        @Synchronized get() {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return prefs.getString(KEY_TOKEN, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_TOKEN, it).apply() }
        }

    companion object {
        private const val PREFS = "firebase_instance_id"
        private const val KEY_TOKEN = "token"
        private var instance: FirebaseInstanceId? = null

        /** On FirebaseApp's context. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseInstanceId = instance
            ?: FirebaseInstanceId(FirebaseApp.getInstance().applicationContext).also { instance = it }
    }
}
