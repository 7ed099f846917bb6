package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (the host app is absent here): plain, no ad is
 * ever served. loadAd loads nothing and reports nothing (the app's listener starts a new load on
 * every failure, so a failure report would loop), and the ad never counts as loaded.
 */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    // No ad is served, so no event ever reaches the listener.
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    // Nothing is loaded, so there is nothing to show.
    public void show() {
    }
}
