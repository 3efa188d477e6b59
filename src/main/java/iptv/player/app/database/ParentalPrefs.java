package iptv.player.app.database;

import android.content.Context;
import android.content.SharedPreferences;

/** The parental-control password, kept in the app's "parental_prefs" preferences. */
public class ParentalPrefs {
    private final SharedPreferences prefs;

    public ParentalPrefs(Context context) {
        prefs = context.getSharedPreferences("parental_prefs", Context.MODE_PRIVATE);
    }

    public String getPassword(String fallback) {
        return prefs.getString("password", fallback);
    }

    /** Stores the password on disk; returns 1 when it was written, 0 otherwise. */
    public int savePassword(String password) {
        return prefs.edit().putString("password", password).commit() ? 1 : 0;
    }
}
