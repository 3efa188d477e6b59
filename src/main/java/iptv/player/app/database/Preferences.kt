package iptv.player.app.database

import android.content.Context
import android.content.SharedPreferences
import com.zenvizo.xtreamproiptv.player.DemoApplication

/** App settings in the "preferences" preferences; the playlist type is the signed-in account's. */
object Preferences {
    private val prefs: SharedPreferences
        get() = DemoApplication.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun isRecordingDisabled(): Boolean = prefs.getBoolean("recording_disabled", false)

    /** "xtream code api" or "xtream code m3u", as the sign-in stores it. */
    fun getPlaylistType(): String? = prefs.getString("playlist_type", null)

    fun clearPlaylistType() {
        prefs.edit().remove("playlist_type").apply()
    }
}
