/*
 * Plays a local audio or video file from a list in a full-screen ExoPlayer, with previous and next
 * stepping that wraps around the list, a batched seek of 10 seconds per tap, aspect-ratio cycling
 * and a track dialog. onCreate binds the views and restores saved state, then loadFileFromIntent
 * reads the FileModel extra, picks the audio or video list and finds the start index.
 * playCurrentItem sets the orientation or cover art, then either asks about resuming or calls
 * initializePlayer, which builds the track selector, an optional DRM session manager and one media
 * source. releasePlayer stores a video's position in ResumeDatabase and tears the player down;
 * navigation must call it before playCurrentItem, because initializePlayer does nothing while a
 * player exists. playbackPosition and shouldRestorePosition carry a seek target that
 * PlayerListener applies on the next ready state, while windowIndex and contentPosition carry
 * state across activity recreation.
 */
package com.zenvizo.xtreamproiptv.ndplayer.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.media.core.common.callbacks.DialogCallback
import app.media.core.common.helpers.DialogHelper
import app.media.core.common.helpers.lists.AudioFilesHolder
import app.media.core.common.helpers.lists.VideoFilesHolder
import app.media.core.common.storage.PlayerPreferences
import app.media.core.common.storage.ResumeDatabase

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel
import com.zenvizo.xtreamproiptv.player.DemoApplication
import com.zenvizo.xtreamproiptv.player.TrackSelectionHelper
import com.zenvizo.xtreamproiptv.utils.ToastUtils

import com.xtreamplay.legend.R

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

/**
 * Handles its own button clicks, acts as the PlaybackPreparer so PlayerView can ask it to build a
 * player, and listens for controller visibility to switch system UI and focus.
 */
class FilePlayerActivity : AppCompatActivity(), View.OnClickListener,
    PlaybackPreparer, PlayerControlView.VisibilityListener {

    /**
     * Resume store keyed by file id. It is created in onCreate and dereferenced with !! in
     * playCurrentItem, releasePlayer and the ended state.
     */
    private var cacheHelper: ResumeDatabase? = null
    private var contentUri: Uri? = null
    private var dataSourceFactory: DataSource.Factory? = null

    /**
     * The FrameworkMediaDrm built by buildDrmSessionManager, kept here so releaseDrm can free it.
     * The local of the same name in initializePlayer is a different object, the
     * DefaultDrmSessionManager handed to the player.
     */
    private var drmSessionManager: FrameworkMediaDrm? = null
    /**
     * Index into RESIZE_MODES, from 0 to 4, persisted through PlayerPreferences.
     */
    private var aspectRatioIndex = 0
    /**
     * Target position in ms that the next STATE_READY seeks to, but only while
     * shouldRestorePosition is true; the ready handler clears the flag after one use.
     */
    private var playbackPosition: Long = 0
    private var shouldRestorePosition = false

    private var resizeMode = RESIZE_MODES[0]
    private var playerView: PlayerView? = null
    private var player: SimpleExoPlayer? = null
    private var context: Context? = null

    private var handler: Handler? = null
    private var seekHandler: Handler? = null
    private var progressBar: ProgressBar? = null
    private var seekOverlayText: TextView? = null
    private var seekOverlayLayout: LinearLayout? = null
    /**
     * Signed sum in ms of the seek taps not yet applied; it is set back to 0 once the delayed seek
     * runs.
     */
    private var seekOffset = 0
    private var mediaType = TYPE_VIDEO
    private var titleView: TextView? = null
    /**
     * Id of the playing file, looked up in ResumeDatabase; it starts as "0" until a file is
     * loaded.
     */
    private var fileId: String? = "0"
    private var currentFile: FileModel? = null
    private var fileList: List<FileModel>? = null
    /**
     * Position in fileList; advanceIndex and rewindIndex wrap it at both ends.
     */
    private var currentIndex = 0
    private var prevButton: ImageButton? = null
    var nextButton: ImageButton? = null
        private set
    private var rewindButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null
    private var trackerButton: ImageButton? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    /**
     * When true, releasePlayer stores no resume position. The ended state sets it and
     * playCurrentItem clears it for each new item.
     */
    private var positionSaved: Boolean = false

    /**
     * Saved-state values written to the bundle. A windowIndex of -1 together with C.TIME_UNSET
     * means the player has no start position to seek to.
     */
    private var autoPlay = false
    private var windowIndex = 0
    private var contentPosition: Long = 0

    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private var mediaSource: MediaSource? = null
    /**
     * Last track groups reported to PlayerListener, compared by reference so the unsupported-track
     * toasts fire once per new set.
     */
    private var trackGroups: TrackGroupArray? = null

    /**
     * Reads the FileModel extra, chooses the list that matches its type and starts playback at
     * that file. Without a "model" extra the activity backs out.
     */
    private fun loadFileFromIntent() {
        val fileModel = intent.getParcelableExtra<FileModel>("model")
        fileModel ?: run {
            onBackPressed()
            return
        }
        currentFile = fileModel
        fileId = currentFile!!.id
        // A null type is treated as video. That fits the list choice below, which also picks the
        // video list for anything other than TYPE_AUDIO.
        mediaType = currentFile!!.type ?: TYPE_VIDEO
        val saver = com.google.android.exoplayer2.ui.q.a.a()
        saver.c(mediaType)
        // If the holder returns no list, fileList becomes null and playFileById backs out.
        fileList = arrayListOf()

        if (currentFile!!.type == TYPE_AUDIO)
            fileList =
                AudioFilesHolder.getInstance()?.getFiles()
        else
            fileList =
                VideoFilesHolder.getInstance()?.getFiles()
        playFileById(fileId)
    }

    /**
     * Backs out on a null or empty list; otherwise it plays the index of the given id.
     */
    private fun playFileById(fileId: String?) {
        if (fileList.isNullOrEmpty())
            onBackPressed()
        else {
            currentIndex =
                indexOfFile(fileId)
            playCurrentItem()
        }
    }

    /**
     * Returns the first index whose id matches, ignoring case, or 0 when none does, so an unknown
     * id starts at the first file. For example, ids ["a", "B"] and fileId "b" give 1.
     */
    private fun indexOfFile(fileId: String?): Int {
        fileList?.forEachIndexed { index, fileModel ->
            if (fileModel.id.equals(fileId, true)) {
                return index
            }
        }
        return 0
    }

    /**
     * Moves forward with wraparound; with 3 files, index 2 becomes 0. It requires fileList to be
     * non-null.
     */
    private fun advanceIndex() {
        currentIndex = if (currentIndex == fileList!!.size - 1) 0
        else currentIndex + 1
    }

    /**
     * Moves back with wraparound; with 3 files, index 0 becomes 2.
     */
    private fun rewindIndex() {
        currentIndex = if (currentIndex == 0) fileList!!.size - 1
        else currentIndex - 1
    }

    private fun playCurrentItem() {
        // Cleared so the new item's position can be stored when it is released.
        positionSaved = false
        if (fileList.isNullOrEmpty())
            return
        try {
            currentFile = fileList!![currentIndex]
            fileId = fileList!![currentIndex].id
            val fileTitle = fileList!![currentIndex].title
            // A missing path becomes an empty string before it reaches MediaPlayer or
            // loadEmbeddedArt.
            val path = fileList!![currentIndex].path ?: ""
            setTitleText(fileTitle)
            // mediaType is set once per list, so every item is handled as video or as audio. A
            // throwaway MediaPlayer is prepared synchronously only to read the frame size. Taller
            // than wide gives portrait, so 1080x1920 is portrait, while a square or wide frame
            // gives sensor landscape.
            if (mediaType == TYPE_VIDEO) {
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(path)
                mediaPlayer.prepare()

                val videoWidth = mediaPlayer.videoWidth
                val videoHeight = mediaPlayer.videoHeight
                mediaPlayer.release()

                requestedOrientation = if (videoHeight > videoWidth) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            } else
                loadEmbeddedArt(path)
            // The URI comes from the model's file, not from the path string used above.
            contentUri = Uri.fromFile(currentFile?.file)
            // Only video with a stored entry asks first. The controller is hidden so the dialog is
            // in front, and initializePlayer runs only after choice 1 or 2.
            if (mediaType == TYPE_VIDEO && cacheHelper!!.containsFile(fileId!!)) {
                playerView?.hideController()
                DialogHelper.showResumeDialog(this, fileTitle, object : DialogCallback {
                    override fun onAction(action: Int) {
                        // 1 starts from the beginning, 2 resumes from the saved position, 3 leaves
                        when (action) {
                            1 -> {
                                // Arming the flag with 0 makes the first ready state seek to the
                                // start. This overrides any position left over from the previous
                                // file.
                                playbackPosition = 0
                                shouldRestorePosition = true
                            }

                            2 -> {
                                if (cacheHelper == null)
                                    cacheHelper = ResumeDatabase(this@FilePlayerActivity)
                                shouldRestorePosition = true
                                // Reads the fileId field when the user answers, which is still the
                                // id set for this item.
                                playbackPosition = cacheHelper!!.getPosition(fileId.toString())
                            }

                            3 -> {
                                onBackPressed()
                                return
                            }

                            else -> return
                        }
                        initializePlayer()
                    }
                })
            } else {
                initializePlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.toastError(getString(R.string.playback_error_message))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // releasePlayer stores the old file's position and sets shouldRestorePosition. Zeroing
            // playbackPosition afterwards makes the next item's first ready state seek to 0 and
            // not to the old file's position.
            R.id.exo_nextt -> {
                releasePlayer()
                advanceIndex()
                playbackPosition = 0L
                playCurrentItem()
            }

            R.id.exo_prevv -> {
                releasePlayer()
                rewindIndex()
                playbackPosition = 0L
                playCurrentItem()
            }

            // Fast forward and rewind share one overlay; the boolean gives the direction.
            R.id.exo_ffwdd, R.id.exo_reww -> seekOverlay(v.id == R.id.exo_ffwdd)
            R.id.btn_aspect_ratio -> cycleAspectRatio()
            R.id.btn_player_tracker -> TrackSelectionHelper.showTrackDialog(
                this,
                trackSelector, player
            )
        }
    }

    /**
     * Does nothing while a player exists, so callers that switch files release the player first.
     */
    private fun initializePlayer() {

        if (player == null) {
            // A single-element array holding the file URI, so only one media source is ever built.
            val uris: Array<Uri?> = arrayOf(contentUri)
            // The last-played id and name are stored before the checks below, so they are recorded
            // even when setup stops early.
            PlayerPreferences.setLastPlayedId(fileId)
            PlayerPreferences.setLastPlayedName(currentFile?.name)
            // Stops with a toast if any URI needs cleartext HTTP that the app's network security
            // config does not allow.
            if (!Util.checkCleartextTrafficPermitted(*uris)) {
                ToastUtils.toastError(getString(R.string.error_cleartext_not_permitted))
                return
            }
            // Returns when a storage-permission request had to be made; that request runs
            // asynchronously and no player is built in this call.
            if (Util.maybeRequestReadExternalStoragePermission(this, *uris)) {
                return
            }
            var drmSessionManager: DefaultDrmSessionManager<FrameworkMediaCrypto>? = null

            // DRM is set up only when the intent names a scheme, and "drm_scheme" takes priority
            // over "drm_scheme_uuid".
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                var errorStringId = R.string.error_drm_unknown
                // Below API 18 DRM is reported as unsupported, so the check below finishes the
                // activity.
                if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra =
                            if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"
                        val drmSchemeUuid =
                            Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra))
                        if (drmSchemeUuid == null) {
                            errorStringId = R.string.error_drm_unsupported_scheme
                        } else {
                            drmSessionManager =
                                buildDrmSessionManager(
                                    drmSchemeUuid,
                                    intent.getStringExtra("drm_license_url") ?: "",
                                    intent.getStringArrayExtra("drm_key_request_properties"),
                                    intent.getBooleanExtra("drm_multi_session", false)
                                )
                        }
                    } catch (e: UnsupportedDrmException) {
                        // An unsupported scheme is reported as such, and any other reason as an
                        // unknown DRM error.
                        errorStringId =
                            if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) R.string.error_drm_unsupported_scheme else R.string.error_drm_unknown
                    }
                }
                // If DRM was requested but no manager could be built, the chosen error is shown
                // and the activity finishes.
                if (drmSessionManager == null) {
                    ToastUtils.toastError(getString(errorStringId))
                    finish()
                    return
                }
            }

            // A missing or "default" value selects adaptive selection and "random" selects random
            // selection. Any other value shows an error and finishes the activity.
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            val trackSelectionFactory: com.google.android.exoplayer2.trackselection.TrackSelection.Factory =
                when {
                    abrAlgorithm == null || "default" == abrAlgorithm ->
                        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()

                    "random" == abrAlgorithm -> RandomTrackSelection.Factory()

                    else -> {
                        ToastUtils.toastError(getString(R.string.error_unrecognized_abr_algorithm))
                        finish()
                        return
                    }
                }


            // Extension renderers are preferred over the platform decoders when both can play a
            // format.
            val renderersFactory = DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            // Applies the parameters restored from the bundle or the defaults built in onCreate,
            // then kept across releases by saveTrackSelectorParameters.
            trackSelector!!.setParameters(trackSelectorParameters)
            // Cleared so PlayerListener checks track support again for the new player.
            trackGroups = null
            player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector, drmSessionManager)
            player?.addListener(PlayerListener())
            // Playback starts as soon as the player is ready, whatever autoPlay was saved as.
            player?.setPlayWhenReady(true)
            player?.addAnalyticsListener(
                com.google.android.exoplayer2.util.EventLogger(
                    trackSelector
                )
            )
            playerView?.setPlayer(player)
            playerView?.setPlaybackPreparer(this)

            val mediaList: MutableList<MediaSource?> = mutableListOf()
            for (i in uris.indices) {
                val uri: Uri? = uris[i]
                // An empty extension makes the content type depend on the URI alone.
                val extension = ""
                val mediaSource = buildMediaSource(uri, extension)
                mediaList.add(mediaSource)
            }
            mediaSource = mediaList[0]

            // After resetPlaybackPosition windowIndex is -1, so the player starts from its default
            // position. Once savePlaybackState has run on a release or a state save, windowIndex
            // is a real window, so later players first seek to the saved contentPosition.
            val haveStartPosition = windowIndex != -1
            if (haveStartPosition) {
                player?.seekTo(windowIndex, contentPosition)
            }
            // The position is reset only when there was no start position; the player state is
            // never reset here.
            player?.prepare(mediaSource, !haveStartPosition, false)
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @return A new DataSource factory.
     */
    private fun buildDataSourceFactory(): DataSource.Factory {
        // Delegates to the application object, which owns the shared factory setup.
        return DemoApplication.getInstance(this).buildDataSourceFactory()
    }

    /**
     * Returns a new DrmSessionManager for the given DRM scheme.
     *
     * @param uuid              The UUID of the DRM scheme.
     * @param licenseUrl        The URL of the license server.
     * @param keyRequestPropertiesArray An array holding alternating key request header names and
     * values, or null if no header is to be set.
     * @param multiSession      Whether a multi-session DRM scheme is being used.
     * @return The new DrmSessionManager.
     */
    @Throws(UnsupportedDrmException::class)
    private fun buildDrmSessionManager(
        uuid: UUID, licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?, multiSession: Boolean
    ): DefaultDrmSessionManager<FrameworkMediaCrypto> {
        // Uses the context field, so it relies on onCreate having set it.
        val httpDataSourceFactory = DemoApplication.getInstance(context).buildHttpDataSourceFactory()
        val defaultHttpDrmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)
        // Reads names and values in pairs, stepping by 2. The loop stops before the last index, so
        // an odd trailing name is ignored; for example, 3 elements set only the pair at 0 and 1.
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                defaultHttpDrmCallback
                    .setKeyRequestProperty(
                        keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]
                    )
                i += 2
            }
        }
        // Any earlier FrameworkMediaDrm is released before the field is replaced.
        releaseDrm()
        this.drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager(
            uuid,
            this.drmSessionManager, defaultHttpDrmCallback, null, multiSession
        )
    }

    /**
     * Only DASH, SmoothStreaming, HLS and other types are supported and any other throws
     * IllegalStateException; the caller always passes an empty extension.
     */
    private fun buildMediaSource(uri: Uri?, extension: String?): MediaSource {
        // With an empty extension the type comes from the end of the URI path: .mpd gives DASH,
        // .m3u8 gives HLS, .ism gives SmoothStreaming and a plain media file gives TYPE_OTHER.
        // Every branch uses the dataSourceFactory built in onCreate.
        val type = Util.inferContentType(uri, extension)
        when (type) {
            C.TYPE_DASH -> {
                // DASH, SmoothStreaming and HLS are given the stream keys known to the download
                // tracker for this URI, and other types get none.
                val factory = DashMediaSource.Factory(dataSourceFactory)
                factory.setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(),
                        getOfflineStreamKeys(uri)
                    )
                )
                return factory.createMediaSource(uri)
            }

            C.TYPE_SS -> {
                val factory = com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(dataSourceFactory)
                factory.setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser(),
                        getOfflineStreamKeys(uri)
                    )
                )
                return factory.createMediaSource(uri)
            }

            C.TYPE_HLS -> {
                val factory = com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory)
                factory.setPlaylistParserFactory(
                    com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory(
                        getOfflineStreamKeys(
                            uri
                        )
                    )
                )
                return factory.createMediaSource(uri)
            }

            // Progressive files are read by the extractor-based source with no stream-key
            // filtering.
            C.TYPE_OTHER -> return com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * Asks the application's download tracker which stream keys it holds for this URI.
     */
    private fun getOfflineStreamKeys(uri: Uri?): List<com.google.android.exoplayer2.offline.StreamKey> {
        val instance = DemoApplication.getInstance(context)
        val exoDownloadTracker = instance.getDownloadTracker()
        return exoDownloadTracker.getOfflineStreamKeys(uri)
    }

    /**
     * Stores the resume point, saves the selector and playback state so a new player can reuse
     * them, then releases the player and clears the fields so initializePlayer builds a fresh one.
     * The DRM object is released even when there is no player.
     */
    private fun releasePlayer() {
        player?.let {
            // Keeps the position and arms the flag, so a player rebuilt for the same file seeks
            // back here; next and previous then overwrite the position with 0.
            playbackPosition = it.getCurrentPosition()
            shouldRestorePosition = true
            // Only video is stored. An existing entry is updated, and otherwise the current model
            // is added with its position set first.
            if (!positionSaved && mediaType== TYPE_VIDEO) {
                if (cacheHelper!!.containsFile(fileId)) {
                    cacheHelper?.updatePosition(
                        fileId,
                        it.getCurrentPosition()
                    )
                } else {
                    currentFile?.position = it.getCurrentPosition()
                    cacheHelper?.addFile(currentFile)
                }
            }
            it.seekTo(0)
            saveTrackSelectorParameters()
            savePlaybackState()
            it.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        releaseDrm()
    }

    private fun setTitleText(fileTitle: String?) {
        titleView?.text = fileTitle
    }

    /**
     * A value of 0 clears every system UI flag, so the status and navigation bars show again.
     */
    private fun showSystemUi() {
        try {
            playerView?.setSystemUiVisibility(0);
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun hideSystemUi() {
        try {
            // Hides the status and navigation bars in sticky immersive mode while the controller
            // is hidden.
            playerView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseDrm() {
        // Releases the FrameworkMediaDrm at most once and then clears the field, so repeated calls
        // are harmless.
        drmSessionManager?.let {
            it.release()
            drmSessionManager = null
        }
    }

    /**
     * An empty path returns and leaves the backdrop as it was. Otherwise the backdrop is hidden
     * and shown again only when the file's embedded picture decodes into a bitmap.
     */
    private fun loadEmbeddedArt(path: String?) {
        if (path.isNullOrEmpty())
            return
        findViewById<RelativeLayout>(R.id.rl_backdrop)?.visibility = View.GONE

        val metadataRetriever = MediaMetadataRetriever()
        metadataRetriever.setDataSource(path)
        val byteArray = metadataRetriever.embeddedPicture
        metadataRetriever.release()
        if (byteArray != null) {
            val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            bitmap?.run {
                findViewById<RelativeLayout>(R.id.rl_backdrop)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_backdrop)?.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Each tap cancels the pending seek, adds or subtracts 10000 ms and restarts a 1 s timer, so
     * quick taps add up into one seek. Three forward taps show "+30s" and seek 30 s ahead; forward
     * then back shows "0s" and seeks by 0. A single back tap shows "-10s".
     */
    private fun seekOverlay(forward: Boolean) {
        try {
            val player = player ?: return
            seekHandler!!.removeCallbacksAndMessages(null)
            seekOffset =
                if (forward) seekOffset + 10000 else seekOffset - 10000
            if (seekOffset > 0)
                seekOverlayText?.text =
                    ("+" + seekOffset / 1000).toString() + "s"
            else
                seekOverlayText?.text =
                    (seekOffset / 1000).toString() + "s"
            seekOverlayLayout?.visibility = View.VISIBLE
            // The runnable uses the player captured when it was posted and seeks relative to that
            // player's position when it fires.
            val seekRunnable = Runnable {
                player.seekTo(player.currentPosition + seekOffset)
                seekOverlayLayout!!.visibility = View.GONE
                seekOffset = 0
            }
            seekHandler!!.postDelayed(seekRunnable, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fullscreen flags are set before super.onCreate and before the content view is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        context = this
        playerView = findViewById(R.id.playerView)
        progressBar = findViewById(R.id.progressBar)
        seekOverlayText = findViewById(R.id.tv_seek_overlay)
        seekOverlayLayout = findViewById(R.id.ll_seek_overlay)
        cacheHelper = ResumeDatabase(this)


        dataSourceFactory = buildDataSourceFactory()
        // One cookie manager from the companion object is installed as the process-wide default,
        // and only if it is not already the default.
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        aspectRatioIndex = PlayerPreferences.getAspectRatio()
        // The stored index is used directly, so it must lie within 0 to 4.
        resizeMode = RESIZE_MODES[aspectRatioIndex]
        playerView?.setResizeMode(resizeMode)
        playerView?.setControllerVisibilityListener(this)
        playerView?.requestFocus()
        // A restored bundle supplies the selector parameters and start position; a fresh start
        // uses default parameters and no start position.
        if (savedInstanceState != null) {
            trackSelectorParameters =
                savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS)
            autoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            windowIndex = savedInstanceState.getInt(KEY_WINDOW)
            contentPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
            resetPlaybackPosition()
        }

        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        fastForwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)

        // Play and pause get no listener here; the PlayerView's own controls handle them.
        findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)

        trackerButton = findViewById(R.id.btn_player_tracker)
        trackerButton?.setOnClickListener(this)
        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        // Both handlers are bound to the main thread's looper. seekHandler serves only the seek
        // overlay and handler only the aspect-ratio label, so clearing one does not cancel the
        // other's work.
        seekHandler = Handler()
        handler = Handler()
        loadFileFromIntent()
    }

    /**
     * Steps through the five resize modes with wraparound, so index 4 goes back to 0, saves the
     * index and shows its label briefly. It returns the new resize mode.
     */
    private fun cycleAspectRatio() : Int {
        aspectRatioIndex++
        aspectRatioIndex %= RESIZE_MODES.size
        resizeMode = RESIZE_MODES[aspectRatioIndex]

        playerView?.let {
            val aspectRatio = findViewById<LinearLayout>(R.id.ll_aspect_ratio)
            val aspectRatioText = findViewById<TextView>(R.id.app_aspect_ratio_text)
            it.setResizeMode(resizeMode)
            // The label indices follow the order of RESIZE_MODES.
            when (aspectRatioIndex) {
                0 -> aspectRatioText.text = getString(R.string.exo_fit)
                1 -> aspectRatioText.text = getString(R.string.exo_fixed_width)
                2 -> aspectRatioText.text = getString(R.string.exo_fixed_height)
                3 -> aspectRatioText.text = getString(R.string.exo_fill)
                4 -> aspectRatioText.text = getString(R.string.exo_zoom)
            }
            PlayerPreferences.setAspectRatio(aspectRatioIndex)
            aspectRatio.visibility = View.VISIBLE
            // Each call cancels the earlier hide and hides the label 3000 ms after the last press.
            val aspectRatioHandler = handler!!
            aspectRatioHandler.removeCallbacksAndMessages(null)
            aspectRatioHandler.postDelayed({
                aspectRatio.visibility = View.GONE
            }, 3000)
        }
        return resizeMode
    }

    override fun onResume() {
        super.onResume()
        // Focus goes to whichever of pause or play is showing, so a D-pad remote lands on the
        // active control.
        if (pauseButton?.visibility == View.VISIBLE) {
            pauseButton?.isFocusable = true
            pauseButton?.requestFocus()
            pauseButton?.requestFocusFromTouch()
        } else {
            playButton?.isFocusable = true
            playButton?.requestFocus()
            playButton?.requestFocusFromTouch()
        }
        playerView?.showController()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Hides the controls while a key is held down.
        playerView?.hideController()
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Shows the controls again when the key is released.
        playerView?.showController()
        return super.onKeyUp(keyCode, event)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Takes the current values from the live player before writing them to the bundle.
        saveTrackSelectorParameters()
        savePlaybackState()
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters)
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay)
        outState.putInt(KEY_WINDOW, windowIndex)
        outState.putLong(KEY_POSITION, contentPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // releasePlayer overwrites playbackPosition with the player's position whenever a player
        // still exists.
        playbackPosition=0
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Only video is paused, so audio keeps playing after the activity leaves the foreground.
        if (mediaType == TYPE_VIDEO)
            pausePlayback()
    }

    /**
     * Hooks with empty bodies; the ready state and the error handler call them.
     */
    fun onPlaybackState(state: Int) {}
    fun onPlaybackFailed(error: Boolean) {}

    /**
     * If the controller is visible it is hidden and playback paused directly. Otherwise the
     * controller is shown and its pause button is clicked, so the pause goes through the control
     * view. This expects an exo_pause view in the layout.
     */
    private fun pausePlayback() {
        try {
            if (player != null) {
                if (playerView != null) {
                    if (playerView!!.isControllerVisible()) {
                        playerView?.hideController()
                        player?.setPlayWhenReady(false)
                        return
                    }
                }
                playerView?.showController()
                findViewById<View>(R.id.exo_pause).requestFocus()
                findViewById<View>(R.id.exo_pause).performClick()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the menu key is sent to onKeyDown and onKeyUp by its action; every other key takes the
     * default path. The event is assumed non-null.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event!!.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN
        return if (keyCode != KeyEvent.KEYCODE_MENU) {
            super.dispatchKeyEvent(event)
        } else if (isDown) {
            onKeyDown(keyCode, event)
        } else {
            onKeyUp(keyCode, event)
        }
    }

    /**
     * PlayerView calls this when it needs a player prepared; it builds one only if none exists.
     */
    override fun preparePlayback() {
        initializePlayer()
    }

    private fun savePlaybackState() {
        if (player != null) {
            autoPlay = player!!.getPlayWhenReady()
            windowIndex = player!!.getCurrentWindowIndex()
            // The content position is clamped at 0 so a negative value is never saved.
            contentPosition = Math.max(0L, player!!.getContentPosition())
        }
    }


    private fun saveTrackSelectorParameters() {
        if (trackSelector != null) {
            // Copies the live parameters so they outlive the selector, which releasePlayer clears.
            trackSelectorParameters = trackSelector!!.getParameters()
        }
    }

    override fun onVisibilityChange(visibility: Int) {
        // A visible controller brings back the system bars and focuses play or pause, while a
        // hidden controller returns to immersive mode.
        if(visibility == View.VISIBLE)
        {
            showSystemUi()
            if (pauseButton?.visibility == View.VISIBLE) {
                pauseButton?.isFocusable = true
                pauseButton?.requestFocus()
                pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }
        }
        else
        {
            hideSystemUi()
        }
    }


    private fun resetPlaybackPosition() {
        // -1 and C.TIME_UNSET are the values initializePlayer reads as having no start position.
        autoPlay = true
        windowIndex = -1
        contentPosition = C.TIME_UNSET
    }

    /**
     * Reports unsupported tracks, shows or hides the spinner, applies the stored seek and moves on
     * to the next file when an item ends.
     */
    private inner class PlayerListener :
        Player.EventListener {
        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray
        ) {
            // Reference comparison, so the toasts run once for each new track group array rather
            // than on every selection change.
            if (trackGroups !== this@FilePlayerActivity.trackGroups) {

                val mappedTrackInfo = trackSelector?.getCurrentMappedTrackInfo()

                if (mappedTrackInfo != null) {
                    // The video and audio checks are independent, so a file can raise both toasts.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
                    ) {
                        ToastUtils.toastError(getString(R.string.error_unsupported_video))
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
                    ) {
                        ToastUtils.toastError(getString(R.string.error_unsupported_audio))
                    }
                }
                this@FilePlayerActivity.trackGroups = trackGroups
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Only the ready state restores, and the flag is cleared before seeking, so the stored
            // position is applied once per prepared item and later ready transitions after seeks
            // or rebuffering do not jump back to it.
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // The spinner shows while buffering and is hidden again in the ready state.
                    progressBar?.setVisibility(View.VISIBLE)
                }

                // Any resume entry is deleted and positionSaved set, so the release caused by the
                // next click stores no end position; the click then moves to the
                // next file, wrapping from the last file to the first.
                Player.STATE_ENDED -> {
                    if (mediaType == TYPE_VIDEO) {
                        if (cacheHelper!!.containsFile(fileId)) {
                            cacheHelper!!.deleteFile(fileId)
                        }
                        positionSaved = true
                    }

                    nextButton?.performClick()
                }

                Player.STATE_READY -> {
                    // Calls the empty hook before restoring the position.
                    onPlaybackState(0)
                    progressBar?.setVisibility(View.GONE)
                    try {
                        if (player != null&& shouldRestorePosition) {
                            shouldRestorePosition = false
                            player?.seekTo(playbackPosition)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // The player is released only if the activity is already finishing or destroyed; in
            // other cases the error leaves the player in place.
            if (isFinishing || isDestroyed) {
                onPlaybackFailed(true)
                releasePlayer()
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            if (player != null) {
                // State is saved on a discontinuity only when the player also reports an error.
                if (player?.getPlaybackError() != null) {
                    savePlaybackState()
                }
            }
        }
    }

    companion object {
        /**
         * Values compared with FileModel.type; anything other than TYPE_AUDIO selects the video
         * list.
         */
        const val TYPE_AUDIO = "type_audio"
        const val TYPE_VIDEO = "type_video"
        /**
         * The order must match the labels in cycleAspectRatio and the index stored in
         * PlayerPreferences.
         */
        private val RESIZE_MODES = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )

        /**
         * One manager shared by every instance of the activity, with its policy set once in the
         * init block.
         */
        private var cookieManager: CookieManager? = CookieManager()

        // Saved instance state keys.
        private val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private val KEY_WINDOW = "window"
        private val KEY_POSITION = "position"
        private val KEY_AUTO_PLAY = "auto_play"

        init {
            // Cookies are accepted only from the server the request went to.
            cookieManager?.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }
}
