// Stand-in for ExoPlayer 2.9's FrameworkMediaCrypto: a marker type for framework DRM.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {}
