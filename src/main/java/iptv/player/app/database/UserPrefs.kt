package iptv.player.app.database

import android.content.Context
import android.content.SharedPreferences
import com.zenvizo.xtreamproiptv.player.DemoApplication

/** The signed-in account, as the sign-in stores it in the app's "user_prefs" preferences. */
object UserPrefs {
    private val prefs: SharedPreferences
        get() = DemoApplication.getAppContext().getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    fun getName(): String? = prefs.getString("name", null)

    fun getUsername(): String? = prefs.getString("username", null)

    fun getPassword(): String? = prefs.getString("password", null)

    fun getServerUrl(): String? = prefs.getString("server_url", null)

    /** The account's expiry as the provider gives it: a Unix time in seconds. */
    fun getExpiryDate(): String? = prefs.getString("exp_date", null)

    fun clear() {
        prefs.edit().clear().apply()
    }
}
