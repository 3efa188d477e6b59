// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: only its Factory.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {
    private AdaptiveTrackSelection() {}

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {}
    }
}
