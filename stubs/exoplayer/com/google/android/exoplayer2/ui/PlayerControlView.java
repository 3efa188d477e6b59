// Stand-in for ExoPlayer 2.9's PlayerControlView: only its VisibilityListener (PlayerView hosts the controls).
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    private PlayerControlView() {}

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
