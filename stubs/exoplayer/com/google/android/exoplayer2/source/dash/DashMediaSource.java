// Stand-in for ExoPlayer 2.9's DashMediaSource: a DASH manifest Uri played through MediaPlayer.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

public final class DashMediaSource extends BaseMediaSource {
    private DashMediaSource(Uri uri) {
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
        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri);
        }
    }
}
