package com.xtreamplay.legend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvizo.xtreamproiptv.activities.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would: the account the sign-in stores, the dashboard and its profile menu. */
public final class AppDriver {
    private AppDriver() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores an account the way the sign-in does. */
    public static void signIn(String name, String username, String password, String serverUrl, String playlistType,
                              String expiry) {
        context().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
                .putString("name", name).putString("username", username).putString("password", password)
                .putString("server_url", serverUrl).putString("exp_date", expiry).commit();
        context().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("playlist_type", playlistType).commit();
    }

    /** Launches the app's start with the profile drawer open. */
    public static DashboardActivity startDashboard() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        drawer(activity).openDrawer(GravityCompat.START, false);
        idle();
        return activity;
    }

    public static DrawerLayout drawer(DashboardActivity activity) {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Binds each row of the profile menu through its adapter, in order. */
    public static List<RecyclerView.ViewHolder> menuRows(DashboardActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    public static List<String> menuTitles(DashboardActivity activity) {
        List<String> titles = new ArrayList<>();
        for (RecyclerView.ViewHolder row : menuRows(activity)) {
            titles.add(((TextView) row.itemView.findViewById(R.id.tv_menu_title)).getText().toString());
        }
        return titles;
    }

    /** Clicks the menu entry with the given title and returns the screen it started, if any. */
    public static Intent clickMenu(DashboardActivity activity, String title) {
        for (RecyclerView.ViewHolder row : menuRows(activity)) {
            if (title.contentEquals(((TextView) row.itemView.findViewById(R.id.tv_menu_title)).getText())) {
                row.itemView.performClick();
                idle();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The device's media players, in the order they were created, once capturing has begun. */
    public static final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    public static void captureMediaPlayers() {
        mediaPlayers.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
    }

    public static MediaPlayer lastMediaPlayer() {
        return mediaPlayers.get(mediaPlayers.size() - 1);
    }

    /** Gives the device's media player a playable source (a path, file Uri or URL) of that length. */
    public static ShadowMediaPlayer.MediaInfo addMedia(String source, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
        return info;
    }

    /** Presses and releases a key on the activity, as a remote control does. */
    public static void press(android.app.Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * Pauses the player's video, presses fast-forward three times and checks the overlay and the one
     * seek a second after the last press; returns the position it started from.
     */
    public static int checkSeekOverlay(android.app.Activity activity) {
        activity.findViewById(R.id.exo_pause).performClick();
        idle();
        int start = lastMediaPlayer().getCurrentPosition();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.exo_ffwdd).performClick();
        }
        assertEquals("+30s", ((TextView) activity.findViewById(R.id.tv_seek_overlay)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seek_overlay).getVisibility());
        idleFor(900);
        assertEquals(start, lastMediaPlayer().getCurrentPosition());
        idleFor(100);
        assertEquals(start + 30_000, lastMediaPlayer().getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_seek_overlay).getVisibility());
        return start;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
