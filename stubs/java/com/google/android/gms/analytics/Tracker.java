package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (the host app is absent here): plain, hits go nowhere.
 */
public final class Tracker {
    Tracker() {
    }

    // Hits are not sent, so the screen name they would carry is not kept.
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
