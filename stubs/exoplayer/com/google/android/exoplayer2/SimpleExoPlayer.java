// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: plays through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single-window player backed by one MediaPlayer per prepare. Tracks reported by
 * MediaPlayer.getTrackInfo() are mapped to one renderer per present type (video, audio, text, in
 * that order), and DefaultTrackSelector parameter changes are applied with selectTrack/deselectTrack.
 */
public class SimpleExoPlayer implements Player {
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Context context;
    /**
     * Held but never used; this stub plays through MediaPlayer, whereas ExoPlayer builds its
     * renderers from this factory.
     */
    private final RenderersFactory renderersFactory;
    private final TrackSelector trackSelector;
    /**
     * Held but never used, so no DRM session is opened here, unlike ExoPlayer, which gives this
     * manager to its renderers.
     */
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A list, so a listener added twice is called twice here; ExoPlayer keeps a set and calls it
     * once.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Listeners added here are never called in this stub; ExoPlayer reports analytics events to
     * them.
     */
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean released;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private ExoPlaybackException playbackError;
    private int windowIndex;
    /** The pending seek target while not prepared, else the last known position. */
    private long positionMs;
    private boolean seekPending;
    /** True from a seek on the prepared MediaPlayer until it reports the seek complete. */
    private boolean seeking;
    /** Per renderer: its C.TRACK_TYPE_*, its track groups, and the MediaPlayer track index of each group. */
    private int[] rendererTypes = new int[0];
    private TrackGroupArray[] rendererGroups = new TrackGroupArray[0];
    private int[][] rendererTrackIndices = new int[0][];

    protected SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.context = context;
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
        if (trackSelector != null) {
            trackSelector.init(this::applyTrackSelection);
        }
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /** Opens the source's Uri in a new MediaPlayer; resetPosition=false keeps a seek made before. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
            seekPending = false;
        } else {
            positionMs = getCurrentPosition();
            seekPending = positionMs > 0;
        }
        releaseMediaPlayer();
        playbackError = null;
        setMappedTracks(new int[0], new TrackGroupArray[0], new int[0][], null);
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(this::onPrepared);
        mp.setOnCompletionListener(p -> {
            if (p == mediaPlayer) {
                setState(STATE_ENDED);
            }
        });
        mp.setOnSeekCompleteListener(p -> {
            if (p == mediaPlayer) {
                seeking = false;
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            onError(p, new IOException("MediaPlayer error: what=" + what + ", extra=" + extra));
            return true;
        });
        try {
            mp.setDataSource(context, mediaSource.getUri());
        } catch (Exception e) {
            setState(STATE_BUFFERING);
            mainHandler.post(() -> onError(mp, new IOException(e)));
            return;
        }
        setState(STATE_BUFFERING);
        if (mp != mediaPlayer) {
            return;
        }
        try {
            mp.prepareAsync();
        } catch (Exception e) {
            mainHandler.post(() -> onError(mp, new IOException(e)));
        }
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (seekPending) {
            seekPending = false;
            seeking = true;
            mp.seekTo(toInt(positionMs));
        }
        setState(STATE_READY);
        if (mp != mediaPlayer) {
            return;
        }
        if (playWhenReady && playbackState == STATE_READY) {
            mp.start();
        }
        TrackGroupArray trackGroups = readTracks(mp);
        applyTrackSelection();
        // Every selection is null here, while ExoPlayer passes the selections its track selector
        // made.
        TrackSelectionArray selections = new TrackSelectionArray(new TrackSelection[rendererTypes.length]);
        for (EventListener listener : listeners) {
            if (mp != mediaPlayer) {
                return;
            }
            listener.onTracksChanged(trackGroups, selections);
        }
    }

    /** Builds one group per MediaPlayer track and maps video, audio and text groups to renderers. */
    private TrackGroupArray readTracks(MediaPlayer mp) {
        MediaPlayer.TrackInfo[] infos;
        try {
            infos = mp.getTrackInfo();
        } catch (RuntimeException e) {
            infos = null;
        }
        if (infos == null) {
            infos = new MediaPlayer.TrackInfo[0];
        }
        TrackGroup[] groups = new TrackGroup[infos.length];
        int[] groupTypes = new int[infos.length];
        for (int i = 0; i < infos.length; i++) {
            MediaPlayer.TrackInfo info = infos[i];
            int mpType = info == null ? MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN : info.getTrackType();
            MediaFormat format = null;
            try {
                format = info == null ? null : info.getFormat();
            } catch (RuntimeException ignored) {
                // No format for this track.
            }
            String mime = format != null && format.containsKey(MediaFormat.KEY_MIME)
                    ? format.getString(MediaFormat.KEY_MIME) : null;
            int width = Format.NO_VALUE;
            int height = Format.NO_VALUE;
            if (mpType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                width = format != null && format.containsKey(MediaFormat.KEY_WIDTH)
                        ? format.getInteger(MediaFormat.KEY_WIDTH) : mp.getVideoWidth();
                height = format != null && format.containsKey(MediaFormat.KEY_HEIGHT)
                        ? format.getInteger(MediaFormat.KEY_HEIGHT) : mp.getVideoHeight();
                width = width > 0 ? width : Format.NO_VALUE;
                height = height > 0 ? height : Format.NO_VALUE;
                groupTypes[i] = C.TRACK_TYPE_VIDEO;
            } else if (mpType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                groupTypes[i] = C.TRACK_TYPE_AUDIO;
            } else if (mpType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
                    || mpType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                groupTypes[i] = C.TRACK_TYPE_TEXT;
            } else {
                groupTypes[i] = -1;
            }
            String language = info == null ? null : info.getLanguage();
            groups[i] = new TrackGroup(new Format(Integer.toString(i), mime, language, width, height));
        }
        List<Integer> types = new ArrayList<>();
        List<TrackGroupArray> rendererArrays = new ArrayList<>();
        List<int[]> trackIndices = new ArrayList<>();
        for (int type : RENDERER_TYPES) {
            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < groups.length; i++) {
                if (groupTypes[i] == type) {
                    indices.add(i);
                }
            }
            if (indices.isEmpty()) {
                continue;
            }
            TrackGroup[] rendererTrackGroups = new TrackGroup[indices.size()];
            int[] mpIndices = new int[indices.size()];
            for (int g = 0; g < mpIndices.length; g++) {
                mpIndices[g] = indices.get(g);
                rendererTrackGroups[g] = groups[mpIndices[g]];
            }
            types.add(type);
            rendererArrays.add(new TrackGroupArray(rendererTrackGroups));
            trackIndices.add(mpIndices);
        }
        int[] typeArray = new int[types.size()];
        for (int r = 0; r < typeArray.length; r++) {
            typeArray[r] = types.get(r);
        }
        TrackGroupArray[] groupArrays = rendererArrays.toArray(new TrackGroupArray[0]);
        setMappedTracks(typeArray, groupArrays, trackIndices.toArray(new int[0][]),
                new MappingTrackSelector.MappedTrackInfo(typeArray, groupArrays));
        return new TrackGroupArray(groups);
    }

    private void setMappedTracks(int[] types, TrackGroupArray[] groups, int[][] trackIndices,
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        rendererTypes = types;
        rendererGroups = groups;
        rendererTrackIndices = trackIndices;
        if (trackSelector instanceof MappingTrackSelector) {
            ((MappingTrackSelector) trackSelector).setCurrentMappedTrackInfo(mappedTrackInfo);
        }
    }

    /** Applies the DefaultTrackSelector's overrides and disabled text renderers to the MediaPlayer. */
    private void applyTrackSelection() {
        MediaPlayer mp = mediaPlayer;
        if (!prepared || mp == null || !(trackSelector instanceof DefaultTrackSelector)) {
            return;
        }
        DefaultTrackSelector.Parameters parameters = ((DefaultTrackSelector) trackSelector).getParameters();
        for (int r = 0; r < rendererTypes.length; r++) {
            try {
                // Only a disabled text renderer deselects anything in this stub; disabling the
                // video or audio renderer has no effect, unlike ExoPlayer, where a disabled
                // renderer plays nothing.
                if (parameters.getRendererDisabled(r)) {
                    if (rendererTypes[r] == C.TRACK_TYPE_TEXT) {
                        deselectTrackOfType(mp, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                        deselectTrackOfType(mp, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
                    }
                } else {
                    DefaultTrackSelector.SelectionOverride override =
                            parameters.getSelectionOverride(r, rendererGroups[r]);
                    if (override != null && override.groupIndex >= 0
                            && override.groupIndex < rendererTrackIndices[r].length) {
                        mp.selectTrack(rendererTrackIndices[r][override.groupIndex]);
                    }
                }
            } catch (RuntimeException ignored) {
                // MediaPlayer may refuse the selection.
            }
        }
    }

    private static void deselectTrackOfType(MediaPlayer mp, int mpTrackType) {
        try {
            int index = mp.getSelectedTrack(mpTrackType);
            if (index >= 0) {
                mp.deselectTrack(index);
            }
        } catch (RuntimeException ignored) {
            // MediaPlayer may refuse.
        }
    }

    private void onError(MediaPlayer mp, IOException error) {
        if (mp != mediaPlayer || released) {
            return;
        }
        try {
            getCurrentPosition();
        } catch (RuntimeException ignored) {
            // Keep the last known position.
        }
        releaseMediaPlayer();
        // Every failure becomes a TYPE_SOURCE error in this stub, while ExoPlayer also reports
        // renderer and unexpected errors.
        playbackError = ExoPlaybackException.createForSource(error);
        setState(STATE_IDLE);
        for (EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPlayerError(playbackError);
        }
    }

    private void releaseMediaPlayer() {
        mainHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        seeking = false;
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        for (EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private static int toInt(long ms) {
        return (int) Math.min(ms, Integer.MAX_VALUE);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /** Seeks in the single window; negative or C.TIME_UNSET positions mean the start. */
    public void seekTo(int windowIndex, long positionMs) {
        // Any window index is taken here; ExoPlayer throws IllegalSeekPositionException for one
        // outside a non-empty timeline.
        this.windowIndex = windowIndex;
        this.positionMs = positionMs < 0 ? 0 : positionMs;
        if (prepared) {
            seeking = true;
            mediaPlayer.seekTo(toInt(this.positionMs));
            if (playbackState == STATE_ENDED) {
                // Reported later, as ExoPlayer's playback thread does; a release before then drops it.
                mainHandler.post(() -> {
                    setState(STATE_READY);
                    if (playWhenReady) {
                        mediaPlayer.start();
                    }
                });
            }
        } else {
            seekPending = true;
        }
        for (EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
    }

    /** While a seek is in progress this is the seek target, as in ExoPlayer. */
    public long getCurrentPosition() {
        if (prepared && !seeking) {
            positionMs = mediaPlayer.getCurrentPosition();
        }
        return positionMs;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Returns the MediaPlayer's duration once prepared, else C.TIME_UNSET. */
    public long getDuration() {
        if (!prepared) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** The error that sent the player to STATE_IDLE, until the next prepare. */
    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    /** Releases the MediaPlayer; no listener is called after this. */
    public void release() {
        getCurrentPosition();
        released = true;
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
    }
}
