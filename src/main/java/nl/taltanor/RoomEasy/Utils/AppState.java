/*
 * Process-wide singleton that holds a context and an AdMob interstitial ad that keeps reloading
 * itself. getAppState creates the single instance on first use and returns it after that.
 * loadInterstitialAd builds a new ad, attaches a listener and starts a load. When a load fails, or
 * after a click, leaving the app or closing, the listener calls loadInterstitialAd again, which
 * replaces mInterstitialAdmob with a fresh ad.
 */
package nl.taltanor.RoomEasy.Utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import nl.taltanor.RoomEasy.R;

public class AppState {
    public static AppState state;
    public Context context;

    public com.google.android.gms.ads.InterstitialAd mInterstitialAdmob;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static AppState getAppState() {
        if (state == null) {
            state = new AppState();
        }
        return state;
    }

    /**
     * The context field must be assigned before this call, and the method returns that context's
     * application context.
     */
    public Context getContext() {
        return context.getApplicationContext();
    }

    public void loadInterstitialAd(final Context context1){
        mInterstitialAdmob = new com.google.android.gms.ads.InterstitialAd(context1);
        mInterstitialAdmob.setAdUnitId(context1.getString(R.string.admob_interstitial_ad_id));
        AppState.getAppState().mInterstitialAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries by building and loading a new ad with the same context.
                AppState.getAppState().loadInterstitialAd(context1);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                AppState.getAppState().loadInterstitialAd(context1);
            }

            @Override
            public void onAdLeftApplication() {
                AppState.getAppState().loadInterstitialAd(context1);
            }

            @Override
            public void onAdClosed() {
                // Loads a fresh ad so that one is ready for the next display.
                AppState.getAppState().loadInterstitialAd(context1);
            }
        });

        // The load is asynchronous, and the listener's callbacks report the result.
        mInterstitialAdmob.loadAd(new AdRequest.Builder().build());
    }

}
