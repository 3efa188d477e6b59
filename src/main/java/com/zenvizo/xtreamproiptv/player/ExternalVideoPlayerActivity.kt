/*
 * Plays one media URI from an incoming intent in a full-screen ExoPlayer view with remote-key
 * handling. handleIntent picks the URI and passes it to playUrl or preparePlayer, which builds the
 * player, an optional DRM session and a media source chosen by the inferred content type, then
 * prepares it at any saved resume point. PlayerEventListener drives recovery: errors and ended
 * live streams go through scheduleRetry, which releases and rebuilds the player after a delay up
 * to maxRetries times, and STATE_READY resets that count and applies a pending seek. The fields
 * resumeWindow, resumePosition, savedPosition and needsSeek link releasePlayer, updateResumeState
 * and the ready callback, and onSaveInstanceState and onCreate carry state across recreation.
 * Keys, controller visibility and button clicks map onto pause, play, accumulated ten-second seeks
 * and a saved aspect-ratio cycle.
 */
package com.zenvizo.xtreamproiptv.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

import app.data.local.prefs.AppPreferences
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.xtreamplay.legend.R

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

/**
 * The activity is its own click listener, the PlayerView's playback preparer, so the view's
 * prepare requests reach preparePlayer, and the controller visibility listener that moves focus
 * and toggles system bars.
 */
class ExternalVideoPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener {


    /**
     * Raw MediaDrm owned by this activity, set in createDrmSession and freed by releaseDrm; the
     * player gets a separate session manager that wraps it.
     */
    private var drmSessionManager: FrameworkMediaDrm? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Track selection settings carried across player rebuilds and activity recreation.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Last track groups seen by onTracksChanged, compared by reference to detect a new track set.
     */
    private var trackGroups: TrackGroupArray? = null
    private var autoPlay: Boolean = false

    /**
     * Window to resume in; -1 means there is no resume point.
     */
    private var resumeWindow: Int = 0

    /**
     * Content position in ms to resume at, or C.TIME_UNSET when cleared.
     */
    private var resumePosition: Long = 0

    /**
     * The single URI preparePlayer plays, set by playUrl or by the SEND branch of handleIntent.
     */
    private var uri: Uri? = null

    private var playbackHandler: Handler? = null
    /**
     * Holds the pending SeekRunnable, whose callbacks are cleared on each seek press.
     */
    private var seekHandler: Handler? = null

    /**
     * Consecutive retries since the last ready state or the last new URI.
     */
    var retryCount: Int = 0
    private val maxRetries: Int = 5

    private var dataSourceFactory: DataSource.Factory? = null
    private var mediaSource: MediaSource? = null
    private var player: SimpleExoPlayer? = null

    private var streamModel: StreamDataModel? = null
    /**
     * Runs the delayed rebuilds; its pending posts are removed in onDestroy.
     */
    private var retryHandler: Handler? = null
    /**
     * Posts the delayed hiding of the aspect-ratio banner.
     */
    private val aspectRatioHandler = Handler()

    /**
     * Position in ms captured by releasePlayer or onPause; needsSeek tells the next ready state to
     * seek back to it.
     */
    private var savedPosition: Int = 0
    private var needsSeek: Boolean = false

    /**
     * Index into resizeModes, loaded from preferences in onCreate and advanced by
     * cycleAspectRatio.
     */
    private var resizeModeIndex: Int = 0
    /**
     * Set from index 0 when the object is built; onCreate and cycleAspectRatio later derive it
     * from resizeModeIndex.
     */
    private var resizeMode: Int = resizeModes[resizeModeIndex]
    private var ended: Boolean = false
    /**
     * Blocks error handling and retries while true; only this class can set it.
     */
    var stopped: Boolean = false
        private set
    /**
     * Milliseconds to seek, built up by seekBy and then applied and reset by SeekRunnable.
     */
    private var seekOffset: Int = 0


    /**
     * Builds a player only when none exists, so a caller that wants a new stream must release the
     * current one first. It returns without building when cleartext traffic is not permitted for
     * the URI or when a storage permission request was just issued. DRM is set up only when the
     * intent carries a scheme extra, and an unusable scheme shows a toast and finishes the
     * activity. The single media source is then prepared, starting at the saved resume point when
     * resumeWindow is not -1.
     */
    private fun preparePlayer() {
        if (player == null) {
            // The player plays exactly one URI; the array form suits the vararg checks and the
            // source-building loop below.
            val uris = arrayOf<Uri?>(uri)
            if (!Util.checkCleartextTrafficPermitted(*uris)) {
                showToast(getString(R.string.error_cleartext_not_permitted))
                return
            }
            // A true result means the permission was requested, so preparation stops here.
            if (Util.maybeRequestReadExternalStoragePermission(this, *uris)) {
                return
            }

            // Local session manager given to the player; it shadows the field of the same name,
            // which holds only the raw FrameworkMediaDrm so that releaseDrm can free it.
            var drmSessionManager: DefaultDrmSessionManager<FrameworkMediaCrypto>?
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)
                // The message starts as unsupported-scheme and the branch taken narrows it:
                // devices below JELLY_BEAN_MR2 get not-supported, a null UUID keeps
                // unsupported-scheme, and an UnsupportedDrmException keeps it only when its reason
                // is REASON_UNSUPPORTED_SCHEME, otherwise unknown.
                var errorStringId: Int = R.string.error_drm_unsupported_scheme
                if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    errorStringId = R.string.error_drm_not_supported
                    drmSessionManager = null
                } else {
                    try {
                        // The named scheme extra wins over the UUID extra when both are present.
                        val drmSchemeUuid = Util.getDrmUuid(
                            intent.getStringExtra(if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid")
                        )
                        if (drmSchemeUuid == null) {
                            drmSessionManager = null
                        } else {
                            drmSessionManager = createDrmSession(
                                drmSchemeUuid, drmLicenseUrl ?: "", keyRequestPropertiesArray, multiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }

                    } catch (e: UnsupportedDrmException) {
                        if (e.reason != UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            errorStringId = R.string.error_drm_unknown
                        }
                        drmSessionManager = null
                    }

                }
                // Any path that left the session manager null shows the chosen message and closes
                // the activity.
                if (drmSessionManager == null) {
                    showToast(getString(errorStringId))
                    finish()
                    return
                }
            } else {
                drmSessionManager = null
            }

            // A missing value or "default" selects adaptive selection, "random" selects random
            // selection, and any other value ends the activity with an error toast.
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            val trackSelectionFactory: TrackSelection.Factory = when {
                abrAlgorithm == null || ("default" == abrAlgorithm) -> AdaptiveTrackSelection.Factory()
                ("random" == abrAlgorithm) -> RandomTrackSelection.Factory()
                else -> {
                    showToast(getString(R.string.error_unrecognized_abr_algorithm))
                    finish()
                    return
                }
            }

            val context: Context = this@ExternalVideoPlayerActivity
            // Extension renderers are preferred over the platform ones when both can handle a
            // track.
            val renderersFactory = DefaultRenderersFactory(
                context,
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            )

            // Saved selector parameters, restored in onCreate or kept by
            // saveTrackSelectorParameters, are applied to the new selector. trackGroups is cleared
            // so that onTracksChanged treats the first track set as new and can report unsupported
            // tracks.
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector?.setParameters(trackSelectorParameters)
            trackGroups = null
            player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, drmSessionManager)
            player?.addListener(PlayerEventListener())
            player?.playWhenReady = true
            player?.addAnalyticsListener(EventLogger(trackSelector))
            // Attaching the player and registering this activity as preparer lets the view request
            // a fresh preparation through preparePlayback.
            this@ExternalVideoPlayerActivity.findViewById<PlayerView?>(R.id.playerView)?.setPlayer(player)
            this@ExternalVideoPlayerActivity.findViewById<PlayerView?>(R.id.playerView)?.setPlaybackPreparer(this@ExternalVideoPlayerActivity)


            val mediaSources = arrayOfNulls<MediaSource>(uris.size)
            // Runs once, for index 0, the only URI; the empty extension leaves content-type
            // inference to the URI itself.
            for (i in 0..0) {
                val extensions = ""
                val mediaSource = this@ExternalVideoPlayerActivity.buildMediaSource(uris[i], extensions)

                mediaSources[i] = mediaSource
            }

            this@ExternalVideoPlayerActivity.mediaSource = mediaSources[0]
            // resumeWindow of -1 is the cleared state from clearResumeState. With a resume point
            // the player seeks there first, and prepare is told not to reset the position; without
            // one, prepare resets to the default start.
            val haveResumePosition = this@ExternalVideoPlayerActivity.resumeWindow != -1
            if (haveResumePosition) {
                player?.seekTo(this@ExternalVideoPlayerActivity.resumeWindow, this@ExternalVideoPlayerActivity.resumePosition)

            }
            player?.prepare(this@ExternalVideoPlayerActivity.mediaSource, !haveResumePosition, false)
        }
    }


    /**
     * Any exception, such as a failed button lookup, is printed and ignored, so key handling and
     * onPause go on.
     */
    private fun pausePlayback() {
        try {
            if (player != null) {

                // When the controller is already visible, this hides it and pauses. Otherwise it
                // shows the controller and clicks pause.
                if (findViewById<PlayerView?>(R.id.playerView) != null && findViewById<PlayerView?>(
                        R.id.playerView
                    )?.isControllerVisible == true
                ) {
                    findViewById<PlayerView?>(R.id.playerView)?.hideController()
                    player?.playWhenReady = false
                } else {
                    findViewById<PlayerView?>(R.id.playerView)?.showController()
                    findViewById<View>(R.id.exo_pause).requestFocus()
                    findViewById<View>(R.id.exo_pause).performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used for play keys; like pausePlayback, it prints and ignores errors.
     */
    private fun resumePlayback() {
        try {
            if (player != null) {

                // A visible controller is hidden without resuming playback.
                if (findViewById<PlayerView>(R.id.playerView).isControllerVisible) {
                    findViewById<PlayerView?>(R.id.playerView)?.hideController()
                } else {
                    findViewById<PlayerView?>(R.id.playerView)?.showController()
                    findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    findViewById<ImageButton>(R.id.exo_play).performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The position is read before seekTo(0) and needsSeek is set, so the ready callback after the
     * next preparation seeks back to savedPosition. Selector parameters and resume state are saved
     * before release, and the player, source and selector references are cleared so that
     * preparePlayer builds again. DRM is released even when no player exists.
     */
    private fun releasePlayer() {
        player?.let { exoPlayer ->
            savedPosition = exoPlayer.currentPosition.toInt()
            needsSeek = true
            exoPlayer.seekTo(0)
            saveTrackSelectorParameters()
            updateResumeState()
            exoPlayer.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        releaseDrm()
    }

    /**
     * Clearing the field after release makes a second call do nothing.
     */
    private fun releaseDrm() {
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    /**
     * Final failure path once maxRetries is reached: shows the error text in the status panel,
     * releases the player and hides the spinner, with no further retry scheduled.
     */
    private val showRetriesExhausted = fun() {
        val errorMessage = getString(R.string.playback_error_message)
        showStatus(errorMessage)
        releasePlayer()
        this@ExternalVideoPlayerActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * Waits 3000 ms on retryHandler, then counts the attempt, shows it in a toast and rebuilds the
     * player; the release is needed because preparePlayer does nothing while a player exists. The
     * stopped flag is checked both before posting and when the delay ends.
     */
    private val retryLater = fun() {
        if (stopped) return
        if (this@ExternalVideoPlayerActivity.retryHandler != null) {
            retryHandler?.postDelayed({
                if (!stopped) {
                    retryCount += 1
                    showToast("${getString(R.string.play_back_error)} ($retryCount/$maxRetries )")
                    releasePlayer()
                    preparePlayer()
                }
            }, 3000)
        }
    }

    /**
     * retryCount only rises in retryLater and goes back to 0 on STATE_READY or a new URI. Example
     * with maxRetries 5: five failures in a row post five delayed rebuilds, and the sixth failure,
     * seeing 5 >= 5, goes to showRetriesExhausted instead.
     */
    private fun scheduleRetry() {
        if (retryCount >= maxRetries) {
            showRetriesExhausted()
        } else {
            retryLater()
        }
    }

    /**
     * Applies the accumulated seekOffset once seek presses stop, then resets the offset and hides
     * the overlay. It keeps its own references to the player and activity.
     */
    private class SeekRunnable(player: SimpleExoPlayer, viewer: ExternalVideoPlayerActivity, var forward: Boolean) :
            Runnable {
        var player: SimpleExoPlayer? = null
        var viewer: ExternalVideoPlayerActivity? = null

        init {
            this.player = player
            this.viewer = viewer
        }

        override fun run() {
            viewer?.playbackHandler?.removeCallbacksAndMessages(null)
            // The seek is relative to the position when this runs, one second after the last
            // press, not the position at the first press.
            player?.seekTo(player!!.currentPosition + viewer!!.seekOffset)
            viewer?.seekOffset = 0
            viewer?.findViewById<LinearLayout?>(R.id.ll_seek_overlay)
                ?.visibility = View.GONE
        }
    }


    /**
     * Each press adds or subtracts 10000 ms and restarts a one-second timer, so rapid presses
     * merge into one seek. Example: three forward presses show "+30s", and 1000 ms after the third
     * a SeekRunnable seeks 30000 ms ahead; forward then back returns the offset to 0 and the
     * overlay reads "0s".
     */
    private fun seekBy(forward: Boolean) {
        try {
            if (player == null) return
            // Without this, an earlier runnable would fire in the middle of a sequence and apply
            // only part of the offset.
            seekHandler!!.removeCallbacksAndMessages(null)

            seekOffset = if (forward) {
                seekOffset + (10 * 1000)
            } else {
                seekOffset - (10 * 1000)
            }

            // Positive offsets get an explicit plus sign; zero and negative ones use the number's
            // own form, so -20000 ms shows "-20s".
            if (seekOffset > 0) {
                findViewById<TextView?>(R.id.tv_seek_overlay)?.text = "+${seekOffset / 1000}s"
            } else {
                findViewById<TextView?>(R.id.tv_seek_overlay)?.text = "${(seekOffset / 1000)}s"
            }

            findViewById<LinearLayout?>(R.id.ll_seek_overlay)?.visibility = View.VISIBLE
            seekHandler!!.postDelayed(SeekRunnable(player!!, this, forward), 1000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Controller buttons looked up in onCreate; nextButton is public and is clicked when non-live
     * content ends.
     */
    private var prevButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null
    private var rewindButton: ImageButton? = null
    private var trackerButton: ImageButton? = null
    private var titleView: TextView? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    var nextButton: ImageButton? = null


    /**
     * Routes player callbacks into the activity's retry, resume and progress handling.
     */
    private inner class PlayerEventListener : Player.EventListener {

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Comparing by reference to the last seen groups makes the unsupported-track toasts
            // appear once per new track set, not on every selection change.
            if (trackGroups !== this@ExternalVideoPlayerActivity.trackGroups) {
                val mappedTrackInfo = this@ExternalVideoPlayerActivity.trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // A toast appears when the renderer mapping reports tracks of that type but
                    // none that can be played.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(this@ExternalVideoPlayerActivity.getString(R.string.error_unsupported_video))
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(this@ExternalVideoPlayerActivity.getString(R.string.error_unsupported_audio))
                    }
                }
                this@ExternalVideoPlayerActivity.trackGroups = trackGroups
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            val playerNotNull = this@ExternalVideoPlayerActivity.player
            if (playerNotNull != null) {
                // The resume point is refreshed only while the player holds an error.
                if (playerNotNull.playbackError != null) {
                    this@ExternalVideoPlayerActivity.updateResumeState()
                }
            }
        }

        /**
         * Falling behind the live window drops the resume point, so the next preparation starts at
         * the default live position. An FFmpeg decoder failure shows a warning and prepares again
         * from the same position. Any other error keeps the resume point and goes through the
         * retry path.
         */
        override fun onPlayerError(e: ExoPlaybackException) {
            if (this@ExternalVideoPlayerActivity.stopped) return
            if (isSourceError(e)) {
                // preparePlayer builds only when no player exists, so the failed one goes first;
                // without the seek of a restart, playback starts at the default live position.
                releasePlayer()
                needsSeek = false
                clearResumeState()
            } else {
                // Matched by the exception's string form rather than by type. After the release,
                // preparePlayer below rebuilds, and the needsSeek set by releasePlayer returns to
                // the same position once ready.
                if (e.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                    showToast("Audio track issue found. Please change the audio track to none.")
                    releasePlayer()
                } else {
                    // Other errors save the current position and hand over to scheduleRetry, which
                    // either rebuilds later or gives up; returning skips the immediate preparation
                    // below.
                    this@ExternalVideoPlayerActivity.updateResumeState()
                    this@ExternalVideoPlayerActivity.scheduleRetry()
                    return
                }
            }

            this@ExternalVideoPlayerActivity.preparePlayer()
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                // At the end a live stream is treated as a dropped connection and retried.
                // Other content is marked ended and moves on by clicking the next button.
                Player.STATE_ENDED -> {
                    if (streamModel?.streamType == "live") {
                        updateResumeState()
                        scheduleRetry()
                    } else {
                        ended = true
                        updateResumeState()
                        nextButton?.performClick()
                    }
                }
                Player.STATE_READY -> {
                    // Reaching ready counts as success, so the budget of consecutive retries
                    // starts over.
                    retryCount = 0
                    this@ExternalVideoPlayerActivity.findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                            View.GONE
                    try {
                        player?.run {
                            // needsSeek is cleared before seeking so the seek happens once per
                            // preparation, not on each later ready state after buffering.
                            if (needsSeek) {
                                needsSeek = false
                                seekTo(savedPosition.toLong())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The spinner shows while buffering and is hidden again on ready.
                Player.STATE_BUFFERING -> {
                    this@ExternalVideoPlayerActivity.findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                            View.VISIBLE
                }
            }
        }
    }

    /**
     * Called when the PlayerView asks for playback to be prepared; preparePlayer does nothing if a
     * player already exists.
     */
    override fun preparePlayback() {
        this.preparePlayer()
    }

    companion object {

        /**
         * resizeModeIndex indexes this array, the saved aspect-ratio preference stores that index,
         * and cycleAspectRatio wraps around its five entries, so their order matters.
         */
        private val resizeModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL,
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )

        // True when a source error was caused by falling behind the live window.
        private fun isSourceError(e: ExoPlaybackException): Boolean {
            // Only TYPE_SOURCE errors are inspected, and the whole cause chain is walked, so a
            // BehindLiveWindowException wrapped at any depth still counts.
            if (e.type != ExoPlaybackException.TYPE_SOURCE) return false
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) return true
                cause = cause.cause
            }
            return false
        }

        /**
         * One cookie store for all instances of this activity; ACCEPT_ORIGINAL_SERVER keeps
         * cookies only from the server that set them.
         */
        private val cookieManager: CookieManager = CookieManager()

        init {
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }

    /**
     * exo_ffwdd and exo_reww feed seekBy, the tracker button opens the track dialog for the
     * current selector and player, and the aspect-ratio button cycles resize modes; every other
     * id, including exo_prevv and exo_nextt, falls through to return.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_ffwdd -> {
                this.seekBy(true)
            }
            R.id.exo_reww -> {
                this.seekBy(false)

            }
            R.id.btn_player_tracker -> {
                TrackSelectionHelper.showTrackDialog(
                    this, this@ExternalVideoPlayerActivity.trackSelector,
                    this@ExternalVideoPlayerActivity.player
                )
            }
            R.id.btn_aspect_ratio -> {
                this.cycleAspectRatio()
            }
            else -> return
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Full-screen flags are set before super.onCreate and setContentView, so the window starts
        // without a status bar.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(bundle)
        setContentView(R.layout.activity_exo_player)
        // The data source factory must exist before handleIntent, because buildMediaSource reads
        // it.
        this.dataSourceFactory = this.createDataSourceFactory()
        // Makes the shared cookie manager the process-wide default CookieHandler used by java.net
        // HTTP connections, unless it is already installed.
        val cookieHandler = CookieHandler.getDefault()
        if (cookieHandler !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }
        // The saved preference is used directly as an array index, so it must lie from 0 to 4.
        this.resizeModeIndex = AppPreferences.getAspectRatioIndex()
        this.resizeMode = resizeModes[resizeModeIndex]
        this.findViewById<PlayerView?>(R.id.playerView)?.setResizeMode(resizeMode)
        this.findViewById<PlayerView?>(R.id.playerView)?.setControllerVisibilityListener(this)
        this.findViewById<PlayerView?>(R.id.playerView)?.requestFocus()
        // On recreation the selector parameters and resume point come back under the keys
        // onSaveInstanceState writes; on a fresh start, default parameters are built and the
        // resume point is cleared to -1 and TIME_UNSET.
        if (bundle != null) {
            this.trackSelectorParameters = bundle.getParcelable("track_selector_parameters")
            this.autoPlay = bundle.getBoolean("auto_play")
            this.resumeWindow = bundle.getInt("window")
            this.resumePosition = bundle.getLong("position")
        } else {
            this.trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
            clearResumeState()
        }
        this.pauseButton = findViewById(R.id.exo_pause)
        this.playButton = findViewById(R.id.exo_play)
        this.prevButton = findViewById(R.id.exo_prevv)
        this.rewindButton = findViewById(R.id.exo_reww)
        this.fastForwardButton = findViewById(R.id.exo_ffwdd)
        this.nextButton = findViewById(R.id.exo_nextt)
        this.titleView = findViewById(R.id.exo_title)
        this.trackerButton = findViewById<ImageButton?>(R.id.btn_player_tracker)
        this.trackerButton?.setOnClickListener(this)
        this.findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)
        this.prevButton?.setOnClickListener(this)
        this.rewindButton?.setOnClickListener(this)
        this.fastForwardButton?.setOnClickListener(this)
        this.nextButton?.setOnClickListener(this)
        // Previous and next are hidden because only one item plays; rewind and fast-forward stay
        // visible for ten-second seeks.
        this.nextButton?.visibility = View.GONE
        this.prevButton?.visibility = View.GONE
        this.rewindButton?.visibility = View.VISIBLE
        this.fastForwardButton?.visibility = View.VISIBLE

        // Handlers are created before handleIntent starts playback, because seeks and retries post
        // to them and retryLater schedules nothing while retryHandler is null.
        playbackHandler = Handler()
        seekHandler = Handler()
        retryHandler = Handler()
        handleIntent()

    }

    /**
     * Releases the player and DRM and drops any pending retry, so no delayed rebuild runs after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        savedPosition = 0
        this.releasePlayer()
        this.retryHandler?.removeCallbacksAndMessages(null)
    }


    /**
     * Live selector parameters and resume state are captured first so the bundle holds current
     * values, under the keys onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.saveTrackSelectorParameters()
        updateResumeState()
        outState.putParcelable("track_selector_parameters", trackSelectorParameters)
        outState.putBoolean("auto_play", autoPlay)
        outState.putInt("window", resumeWindow)
        outState.putLong("position", resumePosition)
    }


    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The event is asserted non-null.
        val isActionDown = event!!.action == KeyEvent.ACTION_DOWN
        val keyCode = event.keyCode

        // These codes are handled here on key-down and in onKeyUp on release, and are not
        // consumed, so they still reach super.dispatchKeyEvent.
        if (isActionDown) when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                resumePlayback()
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                pausePlayback()
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_SPACE -> {
                this.togglePlayback()

            }
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                pausePlayback()

            }
        }
        // With the controller hidden, releasing DPAD center or Enter only reveals the controller
        // and is consumed, so it does not click a button. On key-down with a player, step-forward
        // or fast-forward clicks the fast-forward button and step-backward or rewind clicks
        // rewind, both consumed.
        try {
            if (player != null) {
                if (!findViewById<PlayerView>(R.id.playerView).isControllerVisible && !isActionDown && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (player != null && !findViewById<PlayerView>(R.id.playerView).isControllerVisible) {
                        findViewById<PlayerView>(R.id.playerView).showController()
                        findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                        findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    }
                    return true
                }
                if (isActionDown) {
                    when {
                       ( keyCode==KeyEvent.KEYCODE_MEDIA_STEP_FORWARD || keyCode==KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)-> {
                           fastForwardButton?.performClick()
                        return true
                        }
                    (keyCode==KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD  || keyCode==KeyEvent.KEYCODE_MEDIA_REWIND ) -> {
                            rewindButton?.performClick()
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Hides a visible controller without changing playback; otherwise shows it and clicks pause
     * when playing or play when paused, so the same key flips the state.
     */
    private fun togglePlayback() {
        try {
            if (player != null) {
                val exoPlayer = player
                if (exoPlayer != null) {
                    if (this@ExternalVideoPlayerActivity.findViewById<PlayerView>(R.id.playerView)
                            .isControllerVisible
                    ) {
                        this@ExternalVideoPlayerActivity.findViewById<PlayerView?>(R.id.playerView)?.hideController()
                    } else {
                        this@ExternalVideoPlayerActivity.findViewById<PlayerView>(R.id.playerView)
                                .showController()
                        if (exoPlayer.playWhenReady) {
                            this@ExternalVideoPlayerActivity.findViewById<ImageButton>(R.id.exo_pause)
                                .requestFocus()
                            this@ExternalVideoPlayerActivity.findViewById<ImageButton>(R.id.exo_pause)
                                .performClick()
                        } else {
                            this@ExternalVideoPlayerActivity.findViewById<ImageButton>(R.id.exo_play)
                                .requestFocus()
                            this@ExternalVideoPlayerActivity.findViewById<ImageButton>(R.id.exo_play)
                                .performClick()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Release of these keys is consumed here, so super.onKeyUp never gets them. With the
     * controller hidden, one play/pause press toggles on key-down, which shows the controller and
     * clicks a button, then toggles again on key-up, which finds the controller visible and hides
     * it.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_SPACE -> {
                this.togglePlayback()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                pausePlayback()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                this.resumePlayback()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                pausePlayback()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }


    /**
     * Pauses by the same path as the pause key, then stores the current position in savedPosition.
     */
    override fun onPause() {
        super.onPause()
        pausePlayback()
        if (player != null) {
            savedPosition = AppUtils.longToInt(player?.currentPosition ?: 0L)
        }
    }

    /**
     * Showing the controller triggers onVisibilityChange, which moves focus to pause or play.
     */
    override fun onResume() {
        super.onResume()
        if (findViewById<PlayerView?>(R.id.playerView) != null) {
            findViewById<PlayerView?>(R.id.playerView)?.showController()
        }
    }


    /**
     * When the controller appears, the system bars come back and focus goes to whichever of pause
     * or play is visible, so a remote's center key acts on it; when it hides, immersive mode
     * returns.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            showSystemUi()
            if (this.pauseButton != null && this.pauseButton?.visibility == View.VISIBLE) {
                this.pauseButton?.isFocusable = true
                this.pauseButton?.requestFocus()
                this.pauseButton?.requestFocusFromTouch()
            } else {
                this.playButton?.isFocusable = true
                this.playButton?.requestFocus()
                this.playButton?.requestFocusFromTouch()
            }
        } else {
            applyImmersiveMode()
        }
    }

    /**
     * Sticky immersive flags on the player view hide the status and navigation bars and let them
     * reappear briefly on a swipe.
     */
    private fun applyImmersiveMode() {
        try {
            if (findViewById<View?>(R.id.playerView) != null) {
                findViewById<View?>(R.id.playerView)?.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the controller's title text, not the activity's window title.
     */
    private fun setTitle(title: String) {
        this.titleView?.text = title
    }


    /**
     * Keeps the live selector's parameters so they survive release and recreation; nothing changes
     * when no selector exists.
     */
    private fun saveTrackSelectorParameters() {
        trackSelector?.let {
            trackSelectorParameters = it.parameters
        }
    }

    private fun createDataSourceFactory(): DataSource.Factory {
        return DemoApplication.getInstance(this).buildDataSourceFactory()
    }

    /**
     * Key request properties come as a flat name, value, name, value array. Example: four entries
     * give two properties; with three, the loop runs only for i = 0, because 2 < 2 fails, so the
     * unpaired last entry is ignored. Any earlier DRM is released before the new FrameworkMediaDrm
     * is stored in the field; an UnsupportedDrmException from it is caught in preparePlayer.
     */
    @Throws(UnsupportedDrmException::class)
    private fun createDrmSession(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager<FrameworkMediaCrypto> {
        val dataSourceFactory: HttpDataSource.Factory = DemoApplication.getInstance(this).buildHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl, dataSourceFactory)
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }
        this.releaseDrm()

        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        drmSessionManager = mediaDrm
        return DefaultDrmSessionManager(uuid, mediaDrm, drmCallback, null, multiSession)
    }

    /**
     * Used for every intent this activity cannot play: shows a toast and leaves through
     * onBackPressed.
     */
    private fun showUnsupportedError() {
        showToast("file not supported")
        onBackPressed()
    }

    /**
     * The type is inferred from the URI alone, since the extension is empty; for example a path
     * ending in .m3u8 gives HLS and a plain media file gives TYPE_OTHER. DASH, SmoothStreaming and
     * HLS parsers are given the download tracker's offline stream keys for this URI; progressive
     * content uses the extractor source.
     */
    private fun buildMediaSource(uri: Uri?, extensions: String): MediaSource {
        val type = Util.inferContentType(uri, extensions)
        val dataSourceFactory = this.dataSourceFactory
        return when (type) {
            C.TYPE_DASH -> {
                DashMediaSource.Factory(dataSourceFactory)
                        .setManifestParser(
                                FilteringManifestParser(
                                        DashManifestParser(),
                                        this.getOfflineStreamKeys(uri)
                                )
                        )
                        .createMediaSource(uri)
            }
            C.TYPE_SS -> {
                SsMediaSource.Factory(dataSourceFactory)
                        .setManifestParser(
                                FilteringManifestParser(
                                        SsManifestParser(),
                                        this.getOfflineStreamKeys(uri)
                                )
                        )
                        .createMediaSource(uri)
            }
            C.TYPE_HLS -> {
                HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParserFactory(
                                DefaultHlsPlaylistParserFactory(this.getOfflineStreamKeys(uri))
                        )
                        .createMediaSource(uri)
            }
            C.TYPE_OTHER -> {
                ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            }
            else -> {
                // Neither preparePlayer nor handleIntent catches this exception.
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * Copies the play state, window and content position from the player; a negative content
     * position is stored as 0, and nothing changes when no player exists.
     */
    private fun updateResumeState() {
        player?.let {
            autoPlay = it.playWhenReady
            resumeWindow = it.currentWindowIndex
            resumePosition = Math.max(0L, it.contentPosition)
        }
    }

    /**
     * -1 and TIME_UNSET are the no-resume markers that preparePlayer tests, so the next
     * preparation starts at the default position.
     */
    private fun clearResumeState() {
        autoPlay = true
        resumeWindow = -1
        resumePosition = C.TIME_UNSET
    }

    private fun getOfflineStreamKeys(uri: Uri?): List<StreamKey> {
        return DemoApplication.getInstance(this).downloadTracker.getOfflineStreamKeys(uri)
    }


    /**
     * Clears the immersive flags on the player view so the system bars show while the controller
     * is up.
     */
    private fun showSystemUi() {
        try {
            val decorView: View? = this.findViewById(R.id.playerView)
            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Reveals the status panel with a message; used when retries run out.
     */
    private fun showStatus(s: String) {
        this@ExternalVideoPlayerActivity.findViewById<LinearLayout?>(R.id.app_video_status)?.visibility = View.VISIBLE
        this@ExternalVideoPlayerActivity.findViewById<TextView?>(R.id.app_video_status_text)?.text = s
    }

    private fun showToast(s: String) {
        ToastUtils.showToast(s)
    }

    private fun handleIntent() {
        val action: String? = intent.action
        when {
            this@ExternalVideoPlayerActivity.intent.type == null || action == null -> {
                showUnsupportedError()

            }
            else -> {
                when (this@ExternalVideoPlayerActivity.intent.action) {
                    Intent.ACTION_VIEW -> {

                        val url: String = this@ExternalVideoPlayerActivity.intent.dataString.orEmpty()
                        if (url.isEmpty()) {
                            showUnsupportedError()

                        } else {
                            // The title is the text after the last slash, so "a/b/movie.mp4" gives
                            // "movie.mp4"; with no slash, lastIndexOf returns -1 and the whole
                            // string becomes the title.
                            setTitle(url.substring(url.lastIndexOf("/") + 1))
                            this@ExternalVideoPlayerActivity.playUrl(url)
                        }
                    }
                    "timeshift" -> {
                        val url = this@ExternalVideoPlayerActivity.intent.extras?.getString("url").orEmpty()

                        if (url.isEmpty()) {
                            showUnsupportedError()

                        } else {
                            this@ExternalVideoPlayerActivity.playUrl(url)
                        }
                    }
                    Intent.ACTION_SEND -> {
                        val type = this@ExternalVideoPlayerActivity.intent.type
                        if ("video/*" == type || "audio/*" == type) {
                            val uri: Uri? = getIntent().getParcelableExtra(Intent.EXTRA_STREAM)
                            if (uri == null) {

                                showUnsupportedError()
                            } else {
                                this@ExternalVideoPlayerActivity.uri = uri
                                this@ExternalVideoPlayerActivity.retryCount = 0
                                this@ExternalVideoPlayerActivity.preparePlayer()
                            }

                        } else {
                            showUnsupportedError()

                        }
                    }
                    Intent.ACTION_SEND_MULTIPLE -> {
                        // Multiple streams are not handled.
                    }
                    else -> {
                        showUnsupportedError()

                    }
                }
            }
        }
    }


    /**
     * Advances to the next resize mode and wraps after the last one: index 4 becomes (4 + 1) % 5 =
     * 0, back to fit. The label is chosen by comparing the index with the mode constants, the new
     * index is saved, the banner is shown, and the new mode is returned.
     */
    private fun cycleAspectRatio(): Int {
        resizeModeIndex = (resizeModeIndex + 1) % resizeModes.size
        resizeMode = resizeModes[resizeModeIndex]


        if (this@ExternalVideoPlayerActivity.findViewById<PlayerView?>(R.id.playerView) != null) {
            val aspectRatioLayout = findViewById<LinearLayout>(R.id.ll_aspect_ratio)
            val aspectRatioText = findViewById<TextView>(R.id.app_aspect_ratio_text)
            this@ExternalVideoPlayerActivity.findViewById<PlayerView?>(R.id.playerView)?.setResizeMode(resizeMode)
            when (resizeModeIndex) {
                AspectRatioFrameLayout.RESIZE_MODE_FIT -> {
                    aspectRatioText.text = getString(R.string.exo_fit)
                }
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH -> {
                    aspectRatioText.text = getString(R.string.exo_fixed_width)
                }
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT -> {
                    aspectRatioText.text = getString(R.string.exo_fixed_height)
                }
                AspectRatioFrameLayout.RESIZE_MODE_FILL -> {
                    aspectRatioText.text = getString(R.string.exo_fill)
                }
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> {
                    aspectRatioText.text = getString(R.string.exo_zoom)
                }
            }
            // Saving the index lets onCreate restore the same mode next time.
            AppPreferences.setAspectRatioIndex(resizeModeIndex)
            aspectRatioLayout.visibility = View.VISIBLE

            aspectRatioHandler.removeCallbacksAndMessages(null)
            // The aspect-ratio banner hides itself 3000 ms after the last press.
            aspectRatioHandler.postDelayed({aspectRatioLayout.visibility = View.GONE}, 3000)
        }

        return resizeMode
    }

    /**
     * Public entry for a URL string: stores the parsed URI and resets retries before preparing.
     * preparePlayer returns without change while a player exists, so switching streams needs
     * releasePlayer first.
     */
    fun playUrl(url: String) {
        val uri = Uri.parse(url)
        this.uri =uri
        retryCount = 0
        preparePlayer()
    }


}
