// Stand-in for ExoPlayer 2.9's ExoMediaCrypto: a marker interface.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {}
