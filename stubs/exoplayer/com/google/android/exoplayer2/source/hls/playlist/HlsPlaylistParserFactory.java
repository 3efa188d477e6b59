// Stand-in for ExoPlayer 2.9's HlsPlaylistParserFactory: a marker interface.
package com.google.android.exoplayer2.source.hls.playlist;

public interface HlsPlaylistParserFactory {}
