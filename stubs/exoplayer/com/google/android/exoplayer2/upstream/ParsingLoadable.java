// Stand-in for ExoPlayer 2.9's ParsingLoadable: only its nested Parser type is used.
package com.google.android.exoplayer2.upstream;

public final class ParsingLoadable {
    private ParsingLoadable() {}

    /** A manifest or playlist parser; nothing parses through it in the stand-in. */
    public interface Parser<T> {}
}
