// Stand-in for ExoPlayer 2.9's TrackSelector: tells the player when its selections are invalidated.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
    /** Set by the player; told when the selector's parameters change. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    /** Called by the player that uses this selector (null detaches it). */
    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
