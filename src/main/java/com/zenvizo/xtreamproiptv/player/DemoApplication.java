package com.zenvizo.xtreamproiptv.player;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

/**
 * The app's Application: builds the players' data source factories and holds the download tracker.
 * Classes without a context of their own reach the application through getAppContext().
 */
public class DemoApplication extends Application {
    private static DemoApplication instance;
    private final DownloadTracker downloadTracker = new DownloadTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static DemoApplication getInstance(Context context) {
        return (DemoApplication) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return instance;
    }

    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(getPackageName());
    }

    public DownloadTracker getDownloadTracker() {
        return downloadTracker;
    }
}
