package com.zenvizo.xtreamproiptv.models;

/** A stream the players show; its type ("live", "movie", ...) decides what the end of playback means. */
public class StreamDataModel {
    private String streamType;

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }
}
