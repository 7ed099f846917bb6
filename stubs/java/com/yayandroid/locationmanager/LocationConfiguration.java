// Stand-in for yayandroid LocationManager's LocationConfiguration (the library is not served in
// any version): the settings LocationBaseActivity reads.
package com.yayandroid.locationmanager;

import java.util.HashMap;
import java.util.Map;

public class LocationConfiguration {
    private static final long DEFAULT_WAIT_PERIOD = 20 * 1000;

    private boolean keepTracking;
    private float minAccuracy = Float.MAX_VALUE;
    private final Map<Integer, Long> waitPeriods = new HashMap<>();
    private String gpsMessage;
    private String rationalMessage;

    /** false: stop after the first accepted fix. */
    public LocationConfiguration keepTracking(boolean keepTracking) {
        this.keepTracking = keepTracking;
        return this;
    }

    /** Google Play services are absent here: fixes always come from Android's LocationManager. */
    public LocationConfiguration askForGooglePlayServices(boolean askForGooglePlayServices) {
        return this;
    }

    /** Fixes less accurate than this many metres are not delivered. */
    public LocationConfiguration setMinAccuracy(float minAccuracy) {
        this.minAccuracy = minAccuracy;
        return this;
    }

    /** How long (ms) to wait for a fix from the provider of this type code. */
    public LocationConfiguration setWaitPeriod(int providerType, long milliseconds) {
        waitPeriods.put(providerType, milliseconds);
        return this;
    }

    /** Asked when GPS is off: whether to open the location settings. */
    public LocationConfiguration setGPSMessage(String gpsMessage) {
        this.gpsMessage = gpsMessage;
        return this;
    }

    /** Shown before the location permission is asked again. */
    public LocationConfiguration setRationalMessage(String rationalMessage) {
        this.rationalMessage = rationalMessage;
        return this;
    }

    boolean shouldKeepTracking() {
        return keepTracking;
    }

    float getMinAccuracy() {
        return minAccuracy;
    }

    long getWaitPeriod(int providerType) {
        Long period = waitPeriods.get(providerType);
        return period != null ? period : DEFAULT_WAIT_PERIOD;
    }

    String getGPSMessage() {
        return gpsMessage;
    }

    String getRationalMessage() {
        return rationalMessage;
    }
}
