// Stand-in for ExoPlayer 2.9's PlaybackPreparer: called by PlayerView to (re)prepare an idle player.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
