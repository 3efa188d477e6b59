// Stand-in for ExoPlayer 2.9's RenderersFactory: a marker, the stand-in player renders through MediaPlayer.
package com.google.android.exoplayer2;

public interface RenderersFactory {}
