/*
 * Stores an aspect ratio index in private shared preferences, fetched through the application
 * context on every access; a missing value reads as 0.
 */
package app.data.local.prefs

import android.content.Context
import android.content.SharedPreferences
import com.zenvizo.xtreamproiptv.player.DemoApplication

/** Player settings kept across starts in the app's "app_prefs" preferences. */
object AppPreferences {
    /**
     * Not cached, so each call needs DemoApplication.onCreate to have set the static instance
     * first.
     */
    private val prefs: SharedPreferences
        get() = DemoApplication.getAppContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getAspectRatioIndex(): Int = prefs.getInt("aspect_ratio_index", 0)

    fun setAspectRatioIndex(index: Int) = prefs.edit().putInt("aspect_ratio_index", index).apply()
}
