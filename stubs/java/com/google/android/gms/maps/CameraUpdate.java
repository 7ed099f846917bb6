package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps CameraUpdate (the host app is absent here).
 */
public final class CameraUpdate {
}
