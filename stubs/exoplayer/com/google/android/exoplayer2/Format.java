// Stand-in for ExoPlayer 2.9's Format: the few fields a track description carries here.
package com.google.android.exoplayer2;

import java.util.Objects;

public final class Format {
    /** Value of width/height when unknown or not a video track. */
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String language;
    public final int width;
    public final int height;

    public Format(String id, String sampleMimeType, String language, int width, int height) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
        this.width = width;
        this.height = height;
    }

    /**
     * Compares only these five fields; ExoPlayer's Format also compares fields such as bitrate,
     * codecs and frame rate.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Format)) return false;
        Format f = (Format) o;
        return width == f.width && height == f.height && Objects.equals(id, f.id)
                && Objects.equals(sampleMimeType, f.sampleMimeType) && Objects.equals(language, f.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sampleMimeType, language, width, height);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + language + ", " + width + "x" + height + ")";
    }
}
