// Stand-in for ExoPlayer 2.9's SsManifestParser: a marker parser, nothing is parsed.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

public class SsManifestParser implements ParsingLoadable.Parser<Object> {
    public SsManifestParser() {}
}
