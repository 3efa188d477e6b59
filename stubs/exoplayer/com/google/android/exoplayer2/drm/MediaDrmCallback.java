// Stand-in for ExoPlayer 2.9's MediaDrmCallback: a marker for license request handlers.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {}
