/*
 * Application subclass that holds process-wide state. On create it records itself as the instance
 * returned by get(), initializes DataSaver and builds the one MyPreferenceManager that other
 * classes share through getPrefManager(). Static flags track whether the map activity is visible
 * and whether API regeneration is needed.
 */
package com.aldevio.android.utils;

import android.app.Application;

public class MainApplication extends Application {

    private static MainApplication sInstance;
    /**
     * Static and not persisted, so both flags are false again after the process restarts.
     */
    private static boolean sMapActivityVisible = false;
    private static boolean sApiRegenerationNeeded = false;

    private MyPreferenceManager mPrefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, get() returns null, so callers such as MarkerClustering.onCreate depend
        // on it having run first.
        sInstance = this;
        DataSaver.create(this);
        mPrefManager = new MyPreferenceManager(this);
    }

    public static MainApplication get() {
        return sInstance;
    }

    public MyPreferenceManager getPrefManager() {
        return mPrefManager;
    }

    public static void MapActivityResumed() {
        sMapActivityVisible = true;
    }

    public static void MapActivityPaused() {
        sMapActivityVisible = false;
    }

    public static boolean isMapActivityVisible() {
        return sMapActivityVisible;
    }

    public static boolean isApiRegenerationNeeded() {
        return sApiRegenerationNeeded;
    }

    public static void setApiRegenerationNeeded(boolean needed) {
        sApiRegenerationNeeded = needed;
    }
}
