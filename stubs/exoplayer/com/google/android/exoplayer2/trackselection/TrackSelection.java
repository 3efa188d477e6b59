// Stand-in for ExoPlayer 2.9's TrackSelection: a marker, MediaPlayer picks its own tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {}
}
