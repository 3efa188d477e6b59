package com.zenvizo.xtreamproiptv.player;

import android.net.Uri;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.Collections;
import java.util.List;

/** Tracks downloaded media. The app downloads nothing, so no uri has offline stream keys. */
public class DownloadTracker {
    public List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return Collections.emptyList();
    }
}
