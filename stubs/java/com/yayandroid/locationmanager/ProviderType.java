// Stand-in for yayandroid LocationManager's provider type codes (the library is not served in any
// version), as LocationConfiguration.setWaitPeriod takes them.
package com.yayandroid.locationmanager;

public final class ProviderType {
    public static final int GOOGLE_PLAY_SERVICES = 1;
    public static final int GPS = 2;
    public static final int NETWORK = 3;

    private ProviderType() {
    }
}
