/*
 * Robolectric tests of the dashboard's profile drawer: the header built from the stored account,
 * which menu entries appear on phone, tablet and TV, the screen each entry starts, data refresh
 * against a local provider server, and logout. Most tests store an account with AppDriver.signIn
 * before starting DashboardActivity, because the dashboard reads it at start-up. Tests that need
 * network data start a ProviderServer on loopback with the credentials alice and secret, and the
 * @After hook stops it even when an assertion fails.
 */
package app.settings;

import static com.xtreamplay.legend.AppDriver.clickMenu;
import static com.xtreamplay.legend.AppDriver.context;
import static com.xtreamplay.legend.AppDriver.drawer;
import static com.xtreamplay.legend.AppDriver.idleUntil;
import static com.xtreamplay.legend.AppDriver.menuTitles;
import static com.xtreamplay.legend.AppDriver.signIn;
import static com.xtreamplay.legend.AppDriver.startDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xtreamplay.legend.AppDriver;
import com.xtreamplay.legend.R;
import com.zenvizo.xtreamproiptv.activities.AboutActivity;
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.AppLanguageActivity;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.EPGActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.PlayerSelectionActivity;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.activities.SpeedTestActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.activities.ThemeActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.utils.BillingHelper;

import iptv.player.app.database.ContentDatabase;
import iptv.player.app.database.Preferences;
import iptv.player.app.database.UserPrefs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * A relative path, resolved from the working directory, to the files the provider server
     * answers with. One refresh test copies these files and edits them.
     */
    private static final File PROVIDER_DATA = new File("../stubs/provider/data");
    /**
     * The full phone menu for an api playlist with recording enabled, no premium licence and no
     * stored catch-up category. The other tests build their expected lists by removing entries
     * from it.
     */
    private static final List<String> PHONE_MENU = Arrays.asList("Local media", "Recording", "Playlist",
            "Refresh data", "Settings", "Parental control", "External player", "Player selection", "Themes",
            "Language", "Speed test", "Remove ads", "About", "Logout");

    /**
     * A new folder for each test, deleted afterwards, that holds the edited copy of the provider
     * data.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    private ProviderServer provider;

    @After
    public void stopProvider() {
        if (provider != null) {
            provider.stop();
        }
    }

    private String startProvider(File data) throws Exception {
        provider = new ProviderServer(data, "alice", "secret");
        return provider.start();
    }

    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsNameOrUsernameAndExpiry() {
        // A name, an api playlist and an expiry are given, so the header shows the name twice, the
        // formatted expiry and a visible arrow.
        signIn("Alice", "alice", "secret", null, "xtream code api", "1767225600");
        DashboardActivity activity = startDashboard();
        assertEquals("Alice", text(activity, R.id.tvName));
        assertEquals("Name: Alice", text(activity, R.id.tvUsername));
        // The stored expiry is in seconds, so the expected text formats it as milliseconds (times
        // 1000) with the device's medium date format.
        String expiry = android.text.format.DateFormat.getMediumDateFormat(context()).format(1767225600000L);
        assertEquals("Account expiry: " + expiry, text(activity, R.id.tvURL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_next).getVisibility());

        // After signing in again with an empty name, an m3u playlist and no expiry, the username
        // replaces the name, the expiry line is GONE and the arrow is INVISIBLE.
        signIn("", "alice", "secret", null, "xtream code m3u", null);
        activity = startDashboard();
        assertEquals("Name: alice", text(activity, R.id.tvUsername));
        assertEquals(View.GONE, activity.findViewById(R.id.tvURL).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_next).getVisibility());
    }

    @Test
    public void phoneMenuFollowsTheRulesAsAList() throws Exception {
        signIn("Alice", "alice", "secret", null, "xtream code api", null);
        DashboardActivity activity = startDashboard();
        assertEquals(PHONE_MENU, menuTitles(activity));
        assertTrue(((RecyclerView) activity.findViewById(R.id.recyclerView)).getLayoutManager()
                instanceof LinearLayoutManager);

        // commit writes synchronously, so the flag is stored before the next dashboard reads it.
        context().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("recording_disabled", true).commit();
        // premium is a static field, which is why it is set on null. The finally block resets it
        // so later tests in the same JVM run without premium.
        Field premium = BillingHelper.LicenseState.class.getDeclaredField("premium");
        premium.setAccessible(true);
        premium.setBoolean(null, true);
        try {
            // With recording disabled and premium on, the list loses Recording, Remove ads and
            // About.
            assertEquals(Arrays.asList("Local media", "Playlist", "Refresh data", "Settings", "Parental control",
                    "External player", "Player selection", "Themes", "Language", "Speed test", "Logout"),
                    menuTitles(startDashboard()));
        } finally {
            premium.setBoolean(null, false);
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletGetsTheGrid() {
        // The large qualifier gives a tablet-sized screen, and the menu becomes a two-column grid
        // even with no account stored.
        RecyclerView recyclerView = startDashboard().findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tvDropsLocalMediaAndGetsTheGrid() {
        // The UI mode must be set before the dashboard starts. With it set to television, the menu
        // loses its first entry, Local media, and uses a grid.
        shadowOf((UiModeManager) context().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        DashboardActivity activity = startDashboard();
        assertEquals(PHONE_MENU.subList(1, PHONE_MENU.size()), menuTitles(activity));
        assertTrue(((RecyclerView) activity.findViewById(R.id.recyclerView)).getLayoutManager()
                instanceof GridLayoutManager);
    }

    @Test
    public void entriesCloseTheDrawerAndOpenTheirScreens() {
        signIn("Alice", "alice", "secret", null, "xtream code api", null);
        // A stored tv_archive category with id -1 is what makes Catch up appear, as the refresh
        // tests show. It is written directly here so no network is needed.
        CategoryModel allCatchUp = new CategoryModel();
        allCatchUp.setCategoryId("-1");
        allCatchUp.setType("tv_archive");
        new ContentDatabase(context()).replaceCategories("tv_archive", "tv_archive",
                Collections.singletonList(allCatchUp));
        // Pairs each menu title with the activity class that its click must start.
        Object[][] entries = {
                {"Local media", MainActivity.class}, {"Recording", RecordingActivity.class},
                {"Catch up", StreamWithCatActivity.class}, {"Playlist", StreamWithCatActivity.class},
                {"Settings", SettingActivity.class}, {"Parental control", ParentalControlActivity.class},
                {"External player", AddedExternalPlayerActivity.class},
                {"Player selection", PlayerSelectionActivity.class}, {"Themes", ThemeActivity.class},
                {"Language", AppLanguageActivity.class}, {"Speed test", SpeedTestActivity.class},
                {"About", AboutActivity.class},
        };
        for (Object[] entry : entries) {
            // Each entry gets a new dashboard with the drawer open, because the previous click
            // closed it.
            DashboardActivity activity = startDashboard();
            Intent started = clickMenu(activity, (String) entry[0]);
            assertFalse(entry[0] + " leaves the drawer open", drawer(activity).isDrawerOpen(GravityCompat.START));
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // Catch up and Playlist both open StreamWithCatActivity with an "All" category of id
            // -1 in the model extra. Only its type differs: tv_archive or playlist.
            if (entry[1] == StreamWithCatActivity.class) {
                CategoryModel model = (CategoryModel) started.getSerializableExtra("model");
                assertEquals("-1", model.getCategoryId());
                assertEquals("All", model.getName());
                assertEquals(entry[0].equals("Catch up") ? "tv_archive" : "playlist", model.getType());
            }
        }

        // EPG and backup have no menu entry of their own; their ids open them all the same.
        DashboardActivity activity = startDashboard();
        // getInstance must return the fragment of the dashboard just started, since the assertions
        // read that activity's started intents.
        ProfileFragment profile = ProfileFragment.Companion.getInstance();
        profile.onMenuItemClick(14);
        assertEquals(EPGActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        profile.onMenuItemClick(17);
        Intent backUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackUpActivity.class.getName(), backUp.getComponent().getClassName());
        // The backup screen must also carry the BackUp action.
        assertEquals("BackUp", backUp.getAction());
    }

    @Test
    public void arrowOpensAccountInfo() {
        DashboardActivity activity = startDashboard();
        // The manage-profile text stays GONE, so the arrow is the only way to account info.
        // Clicking it also closes the drawer.
        assertEquals(View.GONE, activity.findViewById(R.id.tvManageProfile).getVisibility());
        activity.findViewById(R.id.iv_next).performClick();
        AppDriver.idle();
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
        assertEquals(AccountInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshStoresEveryCategoryTypeAndOffersCatchUp() throws Exception {
        // Signs in against the local provider so that Refresh data fetches its files.
        signIn("Alice", "alice", "secret", startProvider(PROVIDER_DATA), "xtream code api", null);
        DashboardActivity activity = startDashboard();
        // Before any refresh there is no tv_archive category, so the menu has no Catch up entry.
        assertFalse(menuTitles(activity).contains("Catch up"));
        clickMenu(activity, "Refresh data");
        ContentDatabase database = new ContentDatabase(context());
        // idleUntil pumps the main looper up to 500 times, 10 ms apart, until the refresh's
        // background work has stored the catch-up category. The checks for the live, movie and
        // series rows follow that wait.
        idleUntil(() -> database.hasCategory("-1", "tv_archive", "tv_archive"));
        assertTrue(database.hasCategory("2", "live", "live"));
        assertTrue(database.hasCategory("11", "movie", "movie"));
        assertTrue(database.hasCategory("20", "series", "series"));
        // After the refresh, Catch up is third in the menu, at index 2, after Local media and
        // Recording.
        assertEquals(2, menuTitles(startDashboard()).indexOf("Catch up"));
    }

    @Test
    public void refreshWithoutArchivesOffersNoCatchUp() throws Exception {
        // Copies the provider data, then overwrites the live-stream list with one stream whose
        // tv_archive is 0, so no stream offers an archive.
        File data = temporaryFolder.newFolder();
        for (File file : PROVIDER_DATA.listFiles()) {
            Files.copy(file.toPath(), data.toPath().resolve(file.getName()));
        }
        Files.writeString(Path.of(data.getPath(), "get_live_streams.json"),
                "[{\"stream_id\":101,\"category_id\":\"1\",\"tv_archive\":0}]");
        signIn("Alice", "alice", "secret", startProvider(data), "xtream code api", null);
        ContentDatabase database = new ContentDatabase(context());
        clickMenu(startDashboard(), "Refresh data");
        // The series row marks the end of the refresh, because no catch-up row will ever appear
        // here.
        idleUntil(() -> database.hasCategory("20", "series", "series"));
        assertFalse(database.hasCategory("-1", "tv_archive", "tv_archive"));
        assertFalse(menuTitles(startDashboard()).contains("Catch up"));
    }

    @Test
    public void refreshFailureShowsItsReason() throws Exception {
        // A wrong password makes the provider answer 401, and the toast must name that status.
        signIn("Alice", "alice", "wrong", startProvider(PROVIDER_DATA), "xtream code api", null);
        clickMenu(startDashboard(), "Refresh data");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The server answered 401", ShadowToast.getTextOfLatestToast());

        // Starting and stopping the server again leaves a URL with nothing listening, so the
        // connection is refused. The field is nulled so @After does not stop the server twice.
        provider.stop();
        String url = provider.start();
        provider.stop();
        provider = null;
        // Reset so that the wait below sees only the toast from the second refresh.
        ShadowToast.reset();
        signIn("Alice", "alice", "secret", url, "xtream code api", null);
        clickMenu(startDashboard(), "Refresh data");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is passed as the failure message, so a mismatch shows what was actually
        // said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
    }

    @Test
    public void logoutForgetsTheAccountAndRestarts() {
        signIn("Alice", "alice", "secret", "http://127.0.0.1:1", "xtream code api", null);
        CategoryModel news = new CategoryModel();
        news.setCategoryId("1");
        // A stored live category shows whether logout also clears the content database.
        new ContentDatabase(context()).replaceCategories("live", "live", Collections.singletonList(news));
        Intent restart = clickMenu(startDashboard(), "Logout");
        assertNull(UserPrefs.INSTANCE.getUsername());
        assertNull(Preferences.INSTANCE.getPlaylistType());
        assertFalse(new ContentDatabase(context()).hasCategory("1", "live", "live"));
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // Masking checks only these two flags, ignoring any others: the restart must start
        // DashboardActivity in a new task with the old one cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
