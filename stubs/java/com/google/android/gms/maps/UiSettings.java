package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps UiSettings (the host app is absent here): the plain
 * map view takes no gestures, so these settings change nothing.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
