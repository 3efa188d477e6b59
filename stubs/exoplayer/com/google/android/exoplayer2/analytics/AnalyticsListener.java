// Stand-in for ExoPlayer 2.9's AnalyticsListener: a marker, no analytics events are sent.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {}
