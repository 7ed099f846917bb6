package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (the host app is absent here): ad events, all
 * empty unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
