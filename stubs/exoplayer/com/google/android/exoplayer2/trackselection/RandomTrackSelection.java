// Stand-in for ExoPlayer 2.9's RandomTrackSelection: only its Factory.
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection implements TrackSelection {
    private RandomTrackSelection() {}

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {}
    }
}
