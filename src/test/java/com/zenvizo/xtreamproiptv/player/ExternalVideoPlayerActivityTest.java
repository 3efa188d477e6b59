/*
 * Robolectric tests of ExternalVideoPlayerActivity as the target of intents from other apps.
 * send() resolves an intent through the package manager, requires its filters to pick exactly this
 * activity, and starts it; open() starts an intent explicitly, which the refusal cases need. The
 * tests cover which intents play and which are refused with a toast, five retries three seconds
 * apart, recovery from a stream behind the live window, the seek overlay, the stored aspect ratio,
 * remote keys, the track dialog and what survives recreation.
 */
package com.zenvizo.xtreamproiptv.player;

import static com.xtreamplay.legend.AppDriver.addMedia;
import static com.xtreamplay.legend.AppDriver.context;
import static com.xtreamplay.legend.AppDriver.idle;
import static com.xtreamplay.legend.AppDriver.idleFor;
import static com.xtreamplay.legend.AppDriver.lastMediaPlayer;
import static com.xtreamplay.legend.AppDriver.mediaPlayers;
import static com.xtreamplay.legend.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.data.local.prefs.AppPreferences;

import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xtreamplay.legend.AppDriver;
import com.xtreamplay.legend.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExternalVideoPlayerActivityTest {
    /**
     * Registered at 600000 ms before every test; playMovie() opens it as video/mp4.
     */
    private static final String MOVIE = "http://streams.test/movies/clip.mp4";

    @Before
    public void setUp() {
        AppDriver.captureMediaPlayers();
        addMedia(MOVIE, 600_000);
    }

    /** Delivers the intent as the system does for another app: to the activity its filters match. */
    private static ActivityController<ExternalVideoPlayerActivity> send(Intent intent) {
        List<ResolveInfo> matches = context().getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one match, and it must be this activity, so a filter change that adds or moves a
        // match fails here.
        assertEquals(1, matches.size());
        assertEquals(ExternalVideoPlayerActivity.class.getName(), matches.get(0).activityInfo.name);
        // Setting the resolved name as the component delivers the intent as the system would start
        // it.
        return open(intent.setClassName(context(), matches.get(0).activityInfo.name));
    }

    private static ActivityController<ExternalVideoPlayerActivity> open(Intent intent) {
        ActivityController<ExternalVideoPlayerActivity> controller =
                Robolectric.buildActivity(ExternalVideoPlayerActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static ExternalVideoPlayerActivity playMovie() {
        return send(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(MOVIE), "video/mp4")).get();
    }

    private static String text(ExternalVideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsWhatOtherAppsSendAndRefusesTheRest() {
        ExternalVideoPlayerActivity activity = playMovie();
        // The title is the last segment of the URL.
        assertEquals("clip.mp4", text(activity, R.id.exo_title));
        assertTrue(lastMediaPlayer().isPlaying());

        Uri song = Uri.parse("content://com.other.app/media/song");
        addMedia(song.toString(), 200_000);
        // SEND with an audio type plays the Uri in EXTRA_STREAM.
        send(new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, song));
        assertEquals(song, org.robolectric.Shadows.shadowOf(lastMediaPlayer()).getSourceUri());
        assertTrue(lastMediaPlayer().isPlaying());

        String replay = "http://streams.test/timeshift/news/2026-12-16:20-00/60.ts";
        addMedia(replay, 3_600_000);
        // The custom timeshift action takes its stream from the string extra url.
        send(new Intent("timeshift").setType("video/*").putExtra("url", replay));
        assertEquals(Uri.parse(replay), org.robolectric.Shadows.shadowOf(lastMediaPlayer()).getSourceUri());
        assertTrue(lastMediaPlayer().isPlaying());

        // Players counted before the refusals; none may be added by them.
        int played = mediaPlayers.size();
        // Refused in order: VIEW without a type, a type without an action, VIEW without data, SEND
        // with video/mp4, SEND without a stream, timeshift without url, and EDIT.
        Intent[] refused = {
                new Intent(Intent.ACTION_VIEW, Uri.parse(MOVIE)),
                new Intent().setType("video/*"),
                new Intent(Intent.ACTION_VIEW).setType("video/*"),
                new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.parse(MOVIE)),
                new Intent(Intent.ACTION_SEND).setType("video/*"),
                new Intent("timeshift").setType("video/*"),
                new Intent(Intent.ACTION_EDIT).setType("video/*"),
        };
        for (Intent intent : refused) {
            ShadowToast.reset();
            // Delivered explicitly, so the activity itself must refuse each one, whatever its
            // filters match.
            activity = open(intent.setClass(context(), ExternalVideoPlayerActivity.class)).get();
            // The intent's text is the failure message, naming the case that failed.
            assertEquals(intent.toString(), "file not supported", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        assertEquals(played, mediaPlayers.size());
    }

    @Test
    public void retriesFiveTimesThreeSecondsApartThenGivesUp() {
        // This URL is never registered with addMedia, and the test expects each of its players to
        // fail.
        ExternalVideoPlayerActivity activity = send(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("http://streams.test/live/gone.m3u8"), "video/*")).get();
        // At 2900 ms into each three-second wait there are as many players as the attempt number,
        // and by 3000 ms the toast counts that attempt out of five; the expected text has a space
        // before the closing parenthesis.
        for (int attempt = 1; attempt <= 5; attempt++) {
            idleFor(2_900);
            assertEquals(attempt, mediaPlayers.size());
            idleFor(100);
            assertEquals("Playback error, retrying (" + attempt + "/5 )", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_video_status).getVisibility());
        assertEquals("Unable to play this stream", text(activity, R.id.app_video_status_text));
        // Ten more seconds add no player: six in all, the first and five retries, after 15000 ms
        // of waiting.
        idleFor(10_000);
        assertEquals(6, mediaPlayers.size());
    }

    @Test
    public void readyResetsTheRetriesAndBehindLiveWindowPreparesAgain() {
        String live = "http://streams.test/live/news.m3u8";
        // Every player of this stream fails 1000 ms in.
        addMedia(live, 600_000).scheduleErrorAtOffset(1_000, 1, 0);
        send(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(live), "video/*"));
        // Each cycle is 1000 ms of play, the error and a 3000 ms wait, 4000 ms plus 100 to spare;
        // the toast stays at 1/5 because reaching ready between errors resets the count.
        for (int cycle = 0; cycle < 3; cycle++) {
            idleFor(4_100);
            assertEquals("Playback error, retrying (1/5 )", ShadowToast.getTextOfLatestToast());
        }

        String late = "http://streams.test/live/late.m3u8";
        ShadowMediaPlayer.addException(DataSource.toDataSource(late), new BehindLiveWindowException());
        ShadowToast.reset();
        // Only create() runs while the BehindLiveWindowException is registered; the rest of the
        // lifecycle runs after the reset.
        ActivityController<ExternalVideoPlayerActivity> controller = Robolectric.buildActivity(
                ExternalVideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.parse(late), "video/*").setClass(context(), ExternalVideoPlayerActivity.class))
                .create();
        // The stream is behind the live window once only: from the live edge it plays.
        ShadowMediaPlayer.resetStaticState();
        AppDriver.captureMediaPlayers();
        // The reset cleared the registered media along with the exception, so the URL is added
        // again.
        addMedia(late, 600_000);
        controller.start().resume().visible();
        idle();
        // One player, playing from under 1000 ms and with no retry toast: this error leads
        // straight to a new prepare rather than the retry path.
        assertEquals(1, mediaPlayers.size());
        assertTrue(lastMediaPlayer().isPlaying());
        assertTrue(lastMediaPlayer().getCurrentPosition() < 1_000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void seekOverlayAddsTenSecondsAPressAndSeeksOnce() {
        ExternalVideoPlayerActivity activity = playMovie();
        int start = AppDriver.checkSeekOverlay(activity);

        activity.findViewById(R.id.exo_reww).performClick();
        activity.findViewById(R.id.exo_reww).performClick();
        // Two rewind presses add up to -20s in the overlay and are applied as a single seek after
        // the 1000 ms idle.
        assertEquals("-20s", text(activity, R.id.tv_seek_overlay));
        idleFor(1_000);
        assertEquals(start + 10_000, lastMediaPlayer().getCurrentPosition());
    }

    @Test
    public void aspectRatioCyclesAndIsRememberedForTheNextStart() {
        ExternalVideoPlayerActivity activity = playMovie();
        activity.findViewById(R.id.btn_aspect_ratio).performClick();
        assertEquals("Fixed width", text(activity, R.id.app_aspect_ratio_text));
        assertEquals(1, ((PlayerView) activity.findViewById(R.id.playerView)).getResizeMode());
        assertEquals(1, AppPreferences.INSTANCE.getAspectRatioIndex());
        // The aspect label hides itself 3000 ms after the press.
        idleFor(3_000);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_aspect_ratio).getVisibility());

        // The new activity starts from the stored index 1, so four presses reach Fit and index 0.
        activity = playMovie();
        String[] next = {"Fixed height", "Fill", "Zoom", "Fit"};
        for (String label : next) {
            activity.findViewById(R.id.btn_aspect_ratio).performClick();
            assertEquals(label, text(activity, R.id.app_aspect_ratio_text));
        }
        assertEquals(0, AppPreferences.INSTANCE.getAspectRatioIndex());
    }

    @Test
    public void remoteKeysControlPlaybackAndLeavingPauses() {
        ActivityController<ExternalVideoPlayerActivity> controller =
                send(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(MOVIE), "video/mp4"));
        ExternalVideoPlayerActivity activity = controller.get();
        press(activity, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(lastMediaPlayer().isPlaying());
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(lastMediaPlayer().isPlaying());
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(lastMediaPlayer().isPlaying());
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY);
        // STOP pauses as well.
        press(activity, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(lastMediaPlayer().isPlaying());

        PlayerView playerView = activity.findViewById(R.id.playerView);
        playerView.hideController();
        // With the controller hidden, PLAY_PAUSE still toggles playback, here starting it after
        // STOP.
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(lastMediaPlayer().isPlaying());
        playerView.hideController();
        // DPAD_CENTER on key up is consumed while the controller is hidden, and it shows the
        // controller.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertTrue(playerView.isControllerVisible());
        controller.pause();
        assertFalse(lastMediaPlayer().isPlaying());
    }

    @Test
    public void trackButtonOpensTheTrackDialog() {
        ExternalVideoPlayerActivity activity = playMovie();
        activity.findViewById(R.id.btn_player_tracker).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tracks", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void trackParametersAndPositionSurviveRecreation() {
        ActivityController<ExternalVideoPlayerActivity> controller =
                send(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(MOVIE), "video/mp4"));
        controller.get().findViewById(R.id.exo_pause).performClick();
        // Two presses at 10000 ms each put the position at 20000 ms or more once the 1000 ms idle
        // has applied them.
        controller.get().findViewById(R.id.exo_ffwdd).performClick();
        controller.get().findViewById(R.id.exo_ffwdd).performClick();
        idleFor(1_000);
        int position = lastMediaPlayer().getCurrentPosition();
        assertTrue(position >= 20_000);
        // State saved before recreation is compared with state saved after it, so the track
        // selector parameters must come back unchanged.
        android.os.Bundle before = new android.os.Bundle();
        controller.saveInstanceState(before);
        controller.recreate();
        idle();
        // Recreation resumes play at the same position even though playback was paused.
        assertTrue(lastMediaPlayer().isPlaying());
        assertEquals(position, lastMediaPlayer().getCurrentPosition());
        android.os.Bundle after = new android.os.Bundle();
        controller.saveInstanceState(after);
        assertEquals(before.getParcelable("track_selector_parameters"),
                after.getParcelable("track_selector_parameters"));
    }
}
