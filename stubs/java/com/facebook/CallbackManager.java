// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /**
     * The stand-in's sign-in opens no Facebook screen and hands its result to the registered
     * callback directly, so no activity result belongs to it: always false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
