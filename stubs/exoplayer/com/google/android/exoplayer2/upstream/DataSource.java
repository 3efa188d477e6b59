// Stand-in for ExoPlayer 2.9's DataSource: nothing reads through it, MediaPlayer opens the Uri.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {}
}
