// Stand-in for ExoPlayer 2.9's DrmSessionManager: a marker, no DRM sessions are opened here.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {}
