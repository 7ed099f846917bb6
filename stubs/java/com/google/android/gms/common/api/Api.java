package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the host app is absent here): names an API a
 * GoogleApiClient is built with.
 */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
