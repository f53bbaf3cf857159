// Stand-in for the unserved Firebase library (FirebaseApp): only the members this app calls.
// Firebase's servers can't be had here; this only holds the application context.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? {
            return instance ?: FirebaseApp(context.applicationContext).also { instance = it }
        }

        /** Ready on first use, as the real library is from the app's start: the running application's context. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp = instance ?: initializeApp(
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context)!!
    }
}
