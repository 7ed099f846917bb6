package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (the host app is absent here): plain, its
 * trackers send nothing.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    // The tracker configuration (an XML resource) holds nothing a plain tracker uses.
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
