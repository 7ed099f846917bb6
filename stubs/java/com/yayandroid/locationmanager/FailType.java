// Stand-in for yayandroid LocationManager's failure codes, as LocationBaseActivity passes them to
// onLocationFailed(int).
package com.yayandroid.locationmanager;

public final class FailType {
    public static final int PERMISSION_DENIED = 1;
    public static final int TIMEOUT = 2;
    public static final int NETWORK_NOT_AVAILABLE = 3;

    private FailType() {
    }
}
