// Stand-in for ExoPlayer 2.9's ExoMediaDrm: a DRM backend that can be released.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {
    void release();
}
