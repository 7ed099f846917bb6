package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps LatLngBounds (the host app is absent here): the
 * rectangle between two corners.
 */
public final class LatLngBounds {
    public LatLngBounds(LatLng southwest, LatLng northeast) {
    }
}
