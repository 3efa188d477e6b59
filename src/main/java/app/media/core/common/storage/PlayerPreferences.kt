/*
 * Keeps the last played id and name and an aspect ratio index in private "player_prefs"
 * preferences, which are apart from AppPreferences' "app_prefs". Each setter writes asynchronously
 * with apply.
 */
package app.media.core.common.storage

import android.content.Context
import android.content.SharedPreferences
import com.zenvizo.xtreamproiptv.player.DemoApplication

/** What the local-file player remembers: the last file played and the aspect ratio chosen. */
object PlayerPreferences {
    private val prefs: SharedPreferences
        get() = DemoApplication.getAppContext().getSharedPreferences("player_prefs", Context.MODE_PRIVATE)

    /**
     * Passing null removes the key instead of storing a value.
     */
    fun setLastPlayedId(id: String?) = prefs.edit().putString("last_played_id", id).apply()

    fun setLastPlayedName(name: String?) = prefs.edit().putString("last_played_name", name).apply()

    /**
     * Reads 0 until an index has been set.
     */
    fun getAspectRatio(): Int = prefs.getInt("aspect_ratio", 0)

    fun setAspectRatio(index: Int) = prefs.edit().putInt("aspect_ratio", index).apply()
}
