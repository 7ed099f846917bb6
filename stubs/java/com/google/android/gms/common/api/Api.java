package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the host app is absent here): an API a
 * GoogleApiClient is built with.
 */
public final class Api {
}
