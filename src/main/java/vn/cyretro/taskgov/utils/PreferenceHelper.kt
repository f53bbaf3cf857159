package vn.cyretro.taskgov.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import vn.cyretro.taskgov.GovApplication

/**
 * The app's stored settings. Callers reach it both as PreferenceHelper.instance and as
 * PreferenceHelper.getInstance(), so both forms exist.
 */
class PreferenceHelper private constructor(private val context: Context) {
    companion object {
        private const val PREFERENCE_NAME = "TaskGovPreferences"

        private var cached: PreferenceHelper? = null

        /**
         * One helper for the running application (a new application, as in tests, gets its own).
         */
        @get:JvmName("instanceValue")
        val instance: PreferenceHelper
            get() = cached?.takeIf { it.context === GovApplication.mInstance }
                ?: PreferenceHelper(GovApplication.mInstance).also { cached = it }

        fun getInstance(): PreferenceHelper = instance
    }

    var mSharedPreferences: SharedPreferences? =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * Stores a text, number or flag as it is, and any other value as its JSON; null removes the key.
     */
    fun put(key: String, value: Any?) {
        val editor = mSharedPreferences?.edit() ?: return
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, Gson().toJson(value))
        }
        editor.apply()
    }

    /**
     * The value stored under key as clazz, or null when there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, clazz: Class<T>): T? {
        val preferences = mSharedPreferences ?: return null
        if (!preferences.contains(key)) return null
        return when (clazz) {
            String::class.java -> preferences.getString(key, null) as T?
            java.lang.Boolean::class.java, Boolean::class.java -> preferences.getBoolean(key, false) as T?
            java.lang.Integer::class.java, Int::class.java -> preferences.getInt(key, 0) as T?
            java.lang.Long::class.java, Long::class.java -> preferences.getLong(key, 0) as T?
            java.lang.Float::class.java, Float::class.java -> preferences.getFloat(key, 0f) as T?
            else -> Gson().fromJson(preferences.getString(key, null), clazz)
        }
    }

    fun clear() {
        mSharedPreferences?.edit()?.clear()?.apply()
    }
}
