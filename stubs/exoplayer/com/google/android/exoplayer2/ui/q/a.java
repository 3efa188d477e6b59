// Stand-in for an obfuscated ExoPlayer UI helper the app calls as com.google.android.exoplayer2.ui.q.a.
package com.google.android.exoplayer2.ui.q;

public class a {
    private static final a INSTANCE = new a();

    private String type;

    public static a a() {
        return INSTANCE;
    }

    public void c(String type) {
        this.type = type;
    }
}
