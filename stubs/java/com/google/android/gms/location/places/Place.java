package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' Places Place (the host app is absent here): a city of the
 * city table.
 */
public final class Place {
    private final LatLng mLatLng;

    Place(LatLng latLng) {
        mLatLng = latLng;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
