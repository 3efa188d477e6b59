// Stand-in for ExoPlayer 2.9's BehindLiveWindowException: playback fell behind a live stream's window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {}
}
