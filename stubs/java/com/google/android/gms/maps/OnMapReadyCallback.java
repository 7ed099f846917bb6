package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps OnMapReadyCallback (the host app is absent here).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
