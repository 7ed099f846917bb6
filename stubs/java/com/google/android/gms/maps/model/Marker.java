package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps Marker (the host app is absent here): a marker on the
 * plain map view, shown there as "title (latitude, longitude)".
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    @Override
    public String toString() {
        return mTitle == null ? String.valueOf(mPosition) : mTitle + " " + mPosition;
    }
}
