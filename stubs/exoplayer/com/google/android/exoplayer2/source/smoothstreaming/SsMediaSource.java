// Stand-in for ExoPlayer 2.9's SsMediaSource: a SmoothStreaming manifest Uri played through MediaPlayer.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

public final class SsMediaSource extends BaseMediaSource {
    private SsMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private ParsingLoadable.Parser<?> manifestParser;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setManifestParser(ParsingLoadable.Parser<?> manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        /**
         * Uses neither the data source factory nor the manifest parser, which ExoPlayer's source
         * loads and parses the manifest with.
         */
        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri);
        }
    }
}
