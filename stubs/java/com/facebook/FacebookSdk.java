// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the SDK can't be had here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** The stand-in has nothing to set up: its account is read when it signs in. */
    public static void sdkInitialize(Context context) {
    }
}
