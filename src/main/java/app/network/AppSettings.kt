package app.network

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings, kept in SharedPreferences. The preferences are opened on first use,
 * so a store made before any screen has set its context can be replaced before it is read.
 */
class AppSettings(private val context: Context?) {

    private val preferences: SharedPreferences by lazy {
        context!!.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }
}
