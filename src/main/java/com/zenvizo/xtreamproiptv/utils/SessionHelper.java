/*
 * refreshCategories runs one background thread that fetches each requested action, parses it with
 * parseCategories and passes each type's list to ContentDatabase, then posts one result to the
 * main looper. fetch builds the player_api.php request from the server, username and password
 * stored in UserPrefs. An error stops the types not yet handled, while those already written stay
 * written. logout clears the stored account and restarts the launch activity.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.xtreamplay.legend.R;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

import iptv.player.app.database.ContentDatabase;
import iptv.player.app.database.Preferences;
import iptv.player.app.database.UserPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The signed-in account's session: refreshing its categories from the provider, and logging out. */
public final class SessionHelper {
    /** Each category type with the provider action that lists it. */
    private static final String[][] CATEGORY_ACTIONS = {
            {"live", "get_live_categories"},
            {"movie", "get_vod_categories"},
            {"series", "get_series_categories"},
    };

    /**
     * Called on the main thread: onRefreshComplete after every requested type is stored,
     * onRefreshFailed with the error's message after an I/O or JSON error.
     */
    public interface Callback {
        void onRefreshComplete();

        void onRefreshFailed(String reason);
    }

    private SessionHelper() {
    }

    /**
     * Fetches the categories of the given type ("all" for every type) off the main thread, stores
     * them and reports on the main thread. Refreshing live categories also stores the "All"
     * catch-up category when some live stream has an archive.
     */
    public static void refreshCategories(Context context, String type, Callback callback) {
        // The application context keeps the thread from holding on to the caller, which may be an
        // Activity.
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                ContentDatabase database = new ContentDatabase(appContext);
                // A type that is neither "all" nor in CATEGORY_ACTIONS, and not "live", fetches
                // nothing and still reports completion.
                boolean all = "all".equals(type);
                for (String[] categoryAction : CATEGORY_ACTIONS) {
                    if (all || categoryAction[0].equals(type)) {
                        String categoryType = categoryAction[0];
                        // Fetching and parsing come before the database call, so a failed request
                        // or parse leaves that type's stored categories untouched.
                        database.replaceCategories(categoryType, categoryType, parseCategories(fetch(categoryAction[1]), categoryType));
                    }
                }
                // A live refresh also decides the catch-up category; an empty list is passed when
                // no live stream has an archive.
                if (all || "live".equals(type)) {
                    List<CategoryModel> catchUp = Collections.emptyList();
                    // Downloads the full live stream list only to test whether any stream is
                    // archived.
                    if (hasArchive(new JSONArray(fetch("get_live_streams")))) {
                        CategoryModel allCatchUp = new CategoryModel();
                        // "-1" and the localized "All" name identify this built-in entry, which no
                        // provider response supplies.
                        allCatchUp.setCategoryId("-1");
                        allCatchUp.setName(appContext.getString(R.string.all));
                        allCatchUp.setType("tv_archive");
                        catchUp = Collections.singletonList(allCatchUp);
                    }
                    database.replaceCategories("tv_archive", "tv_archive", catchUp);
                }
                mainHandler.post(callback::onRefreshComplete);
            } catch (IOException | JSONException e) {
                // Some exceptions have no message; toString then supplies at least the class name.
                String reason = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callback.onRefreshFailed(reason));
            }
        }).start();
    }

    /** Forgets the stored account and its categories, then starts the app afresh. */
    public static void logout(Context context) {
        // Stored data is cleared before the restart, so the launch activity finds no account.
        UserPrefs.INSTANCE.clear();
        Preferences.INSTANCE.clearPlaylistType();
        new ContentDatabase(context).clear();
        // The package's launch intent; NEW_TASK with CLEAR_TASK drops every open activity, and
        // NEW_TASK also lets a non-Activity context start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private static String fetch(String action) throws IOException {
        String server = UserPrefs.INSTANCE.getServerUrl();
        // Throws before any network access when no server is stored.
        if (server == null || server.isEmpty()) {
            throw new IOException("No server is stored for this account");
        }
        // Adds "player_api.php" as a path segment after the stored server address and
        // percent-encodes each query value.
        Uri uri = Uri.parse(server).buildUpon()
                .appendPath("player_api.php")
                .appendQueryParameter("username", UserPrefs.INSTANCE.getUsername())
                .appendQueryParameter("password", UserPrefs.INSTANCE.getPassword())
                .appendQueryParameter("action", action)
                .build();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // 15 s to connect and 30 s for each read; a timeout throws an IOException, which becomes a
        // reported failure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            // Any status but 200 becomes an IOException naming the code, e.g. "The server answered
            // 401".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The server answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads 8 KB chunks to end of stream and decodes the whole body as UTF-8 once, so
                // a character split across two chunks still decodes whole.
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and after every throw above.
            connection.disconnect();
        }
    }

    private static List<CategoryModel> parseCategories(String json, String type) throws JSONException {
        // The body must be a JSON array; an object, such as an error reply, throws JSONException.
        JSONArray array = new JSONArray(json);
        List<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            CategoryModel category = new CategoryModel();
            // getString throws when category_id is missing, which fails the whole refresh;
            // optString gives "" for a missing name.
            category.setCategoryId(item.getString("category_id"));
            category.setName(item.optString("category_name"));
            category.setType(type);
            categories.add(category);
        }
        return categories;
    }

    private static boolean hasArchive(JSONArray streams) throws JSONException {
        for (int i = 0; i < streams.length(); i++) {
            // optInt reads 0 when tv_archive is missing or not a number, and also accepts "1"
            // given as a string.
            if (streams.getJSONObject(i).optInt("tv_archive") == 1) {
                // Stops at the first archived stream.
                return true;
            }
        }
        return false;
    }
}
