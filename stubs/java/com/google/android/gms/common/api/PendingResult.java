package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Stand-in for Google Play services' PendingResult (the host app is absent here): the result is
 * worked out in this process; await() returns it, a ResultCallback gets it on the main looper.
 */
public class PendingResult<R extends Result> {
    private final Supplier<R> mQuery;

    public PendingResult(Supplier<R> query) {
        mQuery = query;
    }

    // The local query finishes well within any timeout.
    public R await(long time, TimeUnit units) {
        return mQuery.get();
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        R result = mQuery.get();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
