package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/**
 * Stand-in for Google Play services' Places PlaceBuffer (the host app is absent here): the places
 * of one lookup and its status.
 */
public final class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {
    private final Status mStatus;

    PlaceBuffer(Status status, List<Place> places) {
        super(places);
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
