package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/**
 * Stand-in for Google Play services' Places AutocompletePredictionBuffer (the host app is absent
 * here): the predictions of one query and its status.
 */
public final class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction>
        implements Result {
    private final Status mStatus;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        super(predictions);
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
