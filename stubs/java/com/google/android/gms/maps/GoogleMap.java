package com.google.android.gms.maps;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap (the host app is absent here): a plain map view
 * that lists its markers as text, one per line; no map is drawn.
 */
public final class GoogleMap {
    private final TextView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();

    GoogleMap(TextView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.setText(TextUtils.join("\n", mMarkers));
        return marker;
    }

    // The text view shows every marker, so there is no viewport to move.
    public void moveCamera(CameraUpdate update) {
    }
}
