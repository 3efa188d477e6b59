// Stand-in for ExoPlayer 2.9's FrameworkMediaDrm: wraps an android.media.MediaDrm.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private final MediaDrm mediaDrm;

    private FrameworkMediaDrm(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    /**
     * Opens a MediaDrm for the scheme. Fails with REASON_UNSUPPORTED_SCHEME when the platform does not
     * support it (or the support check itself throws), REASON_INSTANTIATION_ERROR on other failures.
     */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        boolean supported;
        try {
            supported = MediaDrm.isCryptoSchemeSupported(uuid);
        } catch (RuntimeException e) {
            supported = false;
        }
        if (!supported) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        try {
            return new FrameworkMediaDrm(new MediaDrm(uuid));
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void release() {
        if (Build.VERSION.SDK_INT >= 28) {
            mediaDrm.close();
        } else {
            mediaDrm.release();
        }
    }
}
