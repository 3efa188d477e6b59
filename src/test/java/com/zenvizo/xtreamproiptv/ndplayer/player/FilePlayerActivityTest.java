/*
 * Robolectric tests of FilePlayerActivity as it is reached from MainActivity's local media list.
 * Before each test, five empty files are made under Movies and Music on external storage, each is
 * registered with AppDriver at 600000 ms, and storage reading is granted. Every test opens a
 * player through tap(), which clicks a row of MainActivity's list, takes the Intent it started,
 * adds optional extras and builds FilePlayerActivity from it. Assertions read the activity's
 * views, the latest MediaPlayer, toasts and dialogs, and the resume positions and aspect ratio
 * kept in ResumeDatabase and PlayerPreferences.
 */
package com.zenvizo.xtreamproiptv.ndplayer.player;

import static com.xtreamplay.legend.AppDriver.addMedia;
import static com.xtreamplay.legend.AppDriver.context;
import static com.xtreamplay.legend.AppDriver.idle;
import static com.xtreamplay.legend.AppDriver.idleFor;
import static com.xtreamplay.legend.AppDriver.lastMediaPlayer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.media.core.common.storage.PlayerPreferences;
import app.media.core.common.storage.ResumeDatabase;

import com.google.android.exoplayer2.ui.PlayerView;
import com.xtreamplay.legend.AppDriver;
import com.xtreamplay.legend.R;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FilePlayerActivityTest {
    /**
     * Duration in ms given to every file: 600000 ms is ten minutes, so idleFor(LENGTH) plays any
     * file past its end, even one resumed a few seconds in.
     */
    private static final int LENGTH = 600_000;
    /**
     * Made in putFilesOnTheDevice; id() resolves file names against it.
     */
    private File movies;

    /** The device's retriever, with an embedded picture in every file. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowRetrieverWithPicture extends ShadowMediaMetadataRetriever {
        @Implementation
        protected byte[] getEmbeddedPicture() {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 4x4 bitmap is enough to give a non-null drawable; PNG is lossless, so the quality
            // value 100 has no effect.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        }
    }

    @Before
    public void putFilesOnTheDevice() throws IOException {
        AppDriver.captureMediaPlayers();
        // Granted up front so MainActivity can list the files at once; only the first test denies
        // it to go through the request flow.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // mkdirs gives false when a folder already exists or cannot be made, so the test stops
        // here rather than run on leftover files; because of &&, Music is not tried if Movies
        // fails.
        assertTrue(movies.mkdirs() && music.mkdirs());
        // notes.txt is made and registered like the others, yet the first test expects only four
        // rows, so the list must leave it out.
        for (File file : new File[]{new File(movies, "a.mp4"), new File(movies, "b.mp4"), new File(movies, "c.mkv"),
                new File(music, "song.mp3"), new File(music, "notes.txt")}) {
            assertTrue(file.createNewFile());
            // Each file is registered under its path and under its file Uri string; the first test
            // checks that b.mp4 is played from the Uri form.
            addMedia(file.getPath(), LENGTH);
            addMedia(Uri.fromFile(file).toString(), LENGTH);
        }
    }

    /** Opens the local-media screen and taps the file at that row: the videos a, b, c, then the song. */
    private static ActivityController<FilePlayerActivity> tap(int row, String... extras) {
        // A new, fully set up MainActivity is built for every call, so nothing carries over from
        // an earlier tap.
        return tap(Robolectric.buildActivity(MainActivity.class).setup().get(), row, extras);
    }

    private static ActivityController<FilePlayerActivity> tap(MainActivity media, int row, String... extras) {
        ListView list = media.findViewById(R.id.media_list);
        // The clicked view is null, and both position and id are the row index.
        list.performItemClick(null, row, row);
        // Pops the Intent MainActivity started; if the click started nothing this is null and the
        // lines below fail.
        Intent intent = shadowOf(media).getNextStartedActivity();
        // Extras come as key, value pairs: tap(0, "abr_algorithm", "greedy") adds one extra, and
        // an odd count overruns the array at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, post-create, resume and visible; the controller is returned
        // so tests can pause, resume or recreate the activity.
        ActivityController<FilePlayerActivity> controller = Robolectric.buildActivity(FilePlayerActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static String text(FilePlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(FilePlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String id(String name) {
        // Absolute path of a Movies file; tests use it as the file's key in ResumeDatabase and as
        // the data source made to fail in drmAndAbrExtrasThatCannotBeMetLeave.
        return new File(movies, name).getAbsolutePath();
    }

    @Test
    public void asksForStorageThenListsTheDeviceMediaAndPlaysTheTappedVideo() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denied first so MainActivity must ask; the answer is then delivered by calling
        // onRequestPermissionsResult directly with request code 0.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        refused.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, ((ListView) refused.findViewById(R.id.media_list)).getCount());

        MainActivity media = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new activity, with the permission still denied, requests exactly
        // READ_EXTERNAL_STORAGE.
        assertArrayEquals(storage, shadowOf(media).getLastRequestedPermission().requestedPermissions);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(storage);
        media.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Four rows after the grant: the three videos and the song, with notes.txt left out.
        assertEquals(4, ((ListView) media.findViewById(R.id.media_list)).getCount());
        // Taps row 0 on this same activity rather than a new one, so the list filled by the grant
        // is the one used.
        assertEquals("a", text(tap(media, 0).get(), R.id.exo_title));
        assertTrue(lastMediaPlayer().isPlaying());

        // From here every new MediaPlayer is still added to AppDriver.mediaPlayers but reports a
        // 1080x1920 video, set on its shadow through reflection, so b.mp4 is taller than wide.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            AppDriver.mediaPlayers.add(player);
            ReflectionHelpers.setField(shadow, "videoWidth", 1080);
            ReflectionHelpers.setField(shadow, "videoHeight", 1920);
        });
        FilePlayerActivity activity = tap(1).get();
        assertEquals("b", text(activity, R.id.exo_title));
        // A height of 1920 over a width of 1080 makes the activity ask for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(Uri.fromFile(new File(movies, "b.mp4")), shadowOf(lastMediaPlayer()).getSourceUri());
        assertTrue(lastMediaPlayer().isPlaying());

        // Called again before opening c.mkv, which is then expected in sensor landscape, so the
        // portrait size above must no longer apply.
        AppDriver.captureMediaPlayers();
        activity = tap(2).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_backdrop).getVisibility());
    }

    @Test
    @Config(shadows = ShadowRetrieverWithPicture.class)
    public void audioShowsItsEmbeddedPicture() {
        // Row 3 is the song; the @Config swaps in the retriever shadow above, so the song has an
        // embedded picture, which becomes the backdrop.
        FilePlayerActivity activity = tap(3).get();
        assertEquals("song", text(activity, R.id.exo_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_backdrop).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_backdrop)).getDrawable());
        assertTrue(lastMediaPlayer().isPlaying());
    }

    @Test
    public void storedPositionAsksWhereToStart() {
        ResumeDatabase database = new ResumeDatabase(context());
        // Stores b.mp4 at 30000 ms under its absolute path, which is what makes the activity ask
        // where to start.
        FileModel b = new FileModel(id("b.mp4"), FilePlayerActivity.TYPE_VIDEO, "b", new File(movies, "b.mp4"));
        b.setPosition(30_000);
        database.addFile(b);

        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : buttons) {
            AppDriver.captureMediaPlayers();
            FilePlayerActivity activity = tap(1).get();
            // Count of MediaPlayers once the dialog is up, before any choice is made.
            int probes = AppDriver.mediaPlayers.size();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            idle();
            // Neutral closes the player and must create no MediaPlayer after the choice.
            if (button == AlertDialog.BUTTON_NEUTRAL) {
                assertTrue(activity.isFinishing());
                assertEquals(probes, AppDriver.mediaPlayers.size());
            } else {
                int position = lastMediaPlayer().getCurrentPosition();
                // Positive resumes at the stored 30000 ms, Negative starts at 0.
                assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 30_000 : 0, position);
            }
        }
    }

    @Test
    public void positionIsStoredOnReleaseAndDroppedAtTheEnd() {
        ResumeDatabase database = new ResumeDatabase(context());
        FilePlayerActivity activity = tap(2).get();
        // Five seconds of play on c.mkv, so the saved position is at least 5000 ms.
        idleFor(5_000);
        int position = lastMediaPlayer().getCurrentPosition();
        assertTrue(position >= 5_000);
        // Next stores c.mkv's exact position and wraps from the last video to a.
        click(activity, R.id.exo_nextt);
        assertEquals(position, database.getPosition(id("c.mkv")));
        assertEquals("a", text(activity, R.id.exo_title));

        // Back to c.mkv: its stored position raises the dialog, and Positive resumes there.
        click(activity, R.id.exo_prevv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 600000 ms of idling from a resume point of at least 5000 ms passes the end; finishing
        // removes c.mkv's entry and playback moves on, wrapping to a.
        idleFor(LENGTH);
        assertFalse(database.containsFile(id("c.mkv")));
        assertEquals("a", text(activity, R.id.exo_title));

        // b.mp4 played to its end from 0 also leaves no entry and advances to the next video, c.
        activity = tap(1).get();
        idleFor(LENGTH);
        assertFalse(database.containsFile(id("b.mp4")));
        assertEquals("c", text(activity, R.id.exo_title));
    }

    @Test
    public void nextAndPreviousWrapAround() {
        FilePlayerActivity activity = tap(2).get();
        // Starting on c, the last video: next wraps to a, previous wraps from a back to c, then
        // steps through b to a, and next goes to b.
        String[][] steps = {{"next", "a"}, {"previous", "c"}, {"previous", "b"}, {"previous", "a"}, {"next", "b"}};
        for (String[] step : steps) {
            click(activity, step[0].equals("next") ? R.id.exo_nextt : R.id.exo_prevv);
            assertEquals(step[0], step[1], text(activity, R.id.exo_title));
        }
        // Every player but the newest must have reached END, so changing file releases the
        // previous MediaPlayer.
        for (int i = 0; i < AppDriver.mediaPlayers.size() - 1; i++) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(AppDriver.mediaPlayers.get(i)).getState());
        }
    }

    @Test
    public void seekOverlayAddsTenSecondsAPressAndSeeksOnce() {
        AppDriver.checkSeekOverlay(tap(0).get());
    }

    @Test
    public void aspectRatioCyclesAndIsRememberedForTheNextStart() {
        FilePlayerActivity activity = tap(0).get();
        // One press from Fit, index 0, gives Fixed width, index 1, used both as the PlayerView
        // resize mode and as the stored preference.
        click(activity, R.id.btn_aspect_ratio);
        assertEquals("Fixed width", text(activity, R.id.app_aspect_ratio_text));
        assertEquals(1, ((PlayerView) activity.findViewById(R.id.playerView)).getResizeMode());
        assertEquals(1, PlayerPreferences.INSTANCE.getAspectRatio());

        // The new activity starts from the stored index 1, so four presses run Fixed height, Fill,
        // Zoom and Fit, wrapping to index 0, which is stored too.
        activity = tap(0).get();
        for (String label : new String[]{"Fixed height", "Fill", "Zoom", "Fit"}) {
            click(activity, R.id.btn_aspect_ratio);
            assertEquals(label, text(activity, R.id.app_aspect_ratio_text));
        }
        assertEquals(0, PlayerPreferences.INSTANCE.getAspectRatio());
    }

    @Test
    public void trackButtonOpensTheTrackDialog() {
        FilePlayerActivity activity = tap(0).get();
        click(activity, R.id.btn_player_tracker);
        assertEquals("Tracks", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle))
                .getText().toString());
    }

    @Test
    public void drmAndAbrExtrasThatCannotBeMetLeave() {
        // Each case holds the extra's name, its value and the toast expected before the activity
        // finishes; Widevine is refused like the unknown scheme, so the test device is expected to
        // lack it.
        String[][] cases = {
                {"abr_algorithm", "greedy", "Unrecognized ABR algorithm"},
                {"drm_scheme", "no-such-scheme", "This device does not support the required DRM scheme"},
                {"drm_scheme", "widevine", "This device does not support the required DRM scheme"},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            AppDriver.captureMediaPlayers();
            FilePlayerActivity activity = tap(0, c[0], c[1]).get();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertEquals(1, AppDriver.mediaPlayers.size());
        }
        tap(0, "abr_algorithm", "random");
        assertTrue(lastMediaPlayer().isPlaying());

        // Registers an IOException for b.mp4's path as a MediaPlayer data source; the activity is
        // expected to report it with a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(id("b.mp4")), new IOException("unreadable"));
        tap(1);
        assertEquals("Unable to play this stream", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionSurvivesRecreationAndLeavingPausesVideo() {
        ActivityController<FilePlayerActivity> controller = tap(3);
        // Pauses the song, then fast-forwards; the one-second idle lets the forward seek land
        // before the position is read.
        click(controller.get(), R.id.exo_pause);
        controller.get().findViewById(R.id.exo_ffwdd).performClick();
        idleFor(1_000);
        int position = lastMediaPlayer().getCurrentPosition();
        // After recreation the song is at the same position and playing again, though it was
        // paused before.
        controller.recreate();
        idle();
        assertEquals(position, lastMediaPlayer().getCurrentPosition());
        assertTrue(lastMediaPlayer().isPlaying());

        ActivityController<FilePlayerActivity> videoController = tap(0);
        FilePlayerActivity video = videoController.get();
        PlayerView playerView = video.findViewById(R.id.playerView);
        // MENU acts on key up: the down event alone leaves the controller hidden.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(playerView.isControllerVisible());
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(playerView.isControllerVisible());
        playerView.hideController();
        // Leaving pauses playback, both while first playing and after a resume followed by Play.
        videoController.pause();
        assertFalse(lastMediaPlayer().isPlaying());
        videoController.resume();
        click(video, R.id.exo_play);
        videoController.pause();
        assertFalse(lastMediaPlayer().isPlaying());
    }
}
