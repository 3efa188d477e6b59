// Stand-in for ExoPlayer 2.9's DashManifestParser: a marker parser, nothing is parsed.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

public class DashManifestParser implements ParsingLoadable.Parser<Object> {
    public DashManifestParser() {}
}
