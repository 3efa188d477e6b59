// Stand-in for ExoPlayer 2.9's MediaSource: exposes the Uri that the MediaPlayer-backed player opens.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** Stand-in addition: the media's Uri. */
    Uri getUri();
}
