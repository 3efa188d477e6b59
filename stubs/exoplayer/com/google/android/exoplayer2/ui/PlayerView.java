// Stand-in for ExoPlayer 2.9's PlayerView: drives the exo_play/exo_pause/exo_controller children of its layout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

/**
 * Holds the controls declared as its children in the layout: exo_play and exo_pause toggle
 * playWhenReady and show whichever applies, and exo_controller is shown or hidden as the controller.
 */
public class PlayerView extends FrameLayout {
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButtons();
        }
    };

    private Player player;
    private PlaybackPreparer playbackPreparer;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private View controller;
    private View playButton;
    private View pauseButton;

    public PlayerView(Context context) {
        super(context);
    }

    /**
     * Constructors pass attrs only to FrameLayout and read no styled attributes here, unlike
     * ExoPlayer's PlayerView, which reads options such as its resize mode from them.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controller = findViewById(R.id.exo_controller);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        if (playButton != null) {
            playButton.setOnClickListener(v -> {
                if (player == null) {
                    return;
                }
                if (player.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
                    playbackPreparer.preparePlayback();
                }
                player.setPlayWhenReady(true);
            });
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            });
        }
        updatePlayPauseButtons();
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        updatePlayPauseButtons();
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    /** Stored only: one of the AspectRatioFrameLayout.RESIZE_MODE_* constants. */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public void showController() {
        setControllerVisibility(View.VISIBLE);
    }

    public void hideController() {
        setControllerVisibility(View.GONE);
    }

    public boolean isControllerVisible() {
        return controller != null && controller.getVisibility() == View.VISIBLE;
    }

    private void setControllerVisibility(int visibility) {
        if (controller == null || controller.getVisibility() == visibility) {
            return;
        }
        controller.setVisibility(visibility);
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visibility);
        }
    }

    /** Shows exo_play while the player is not set to play, exo_pause while it is. */
    private void updatePlayPauseButtons() {
        // Only playWhenReady decides which button shows in this stub; ExoPlayer's controls also
        // show the play button while the player is idle or ended.
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}
