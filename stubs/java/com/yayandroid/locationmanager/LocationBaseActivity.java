// Stand-in for yayandroid LocationManager's LocationBaseActivity (the library is not served in
// any version): gets fixes from Android's LocationManager (GPS, else network) as the subclass's
// LocationConfiguration asks, and reports them to onLocationChanged / onLocationFailed.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class LocationBaseActivity extends AppCompatActivity {
    private static final int REQUEST_LOCATION_PERMISSION = 2301;
    private static final int REQUEST_LOCATION_SETTINGS = 2302;
    // The library's failure codes, as onLocationFailed(int) gets them.
    private static final int FAIL_PERMISSION_DENIED = 1;
    private static final int FAIL_TIMEOUT = 2;
    private static final int FAIL_NETWORK_NOT_AVAILABLE = 3;
    // The library's provider type codes, as LocationConfiguration.setWaitPeriod takes them.
    private static final int PROVIDER_GPS = 2;
    private static final int PROVIDER_NETWORK = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onWaitPeriodOver;
    private final LocationListener listener = this::onFix;

    private LocationConfiguration configuration;
    private LocationManager locationManager;
    private int activeProviderType;

    public abstract LocationConfiguration getLocationConfiguration();

    public abstract void onLocationChanged(Location location);

    /** type is one of the FAIL_ codes. */
    public abstract void onLocationFailed(int type);

    /** Starts one location request with the subclass's configuration. */
    protected void getLocation() {
        configuration = getLocationConfiguration();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        stopUpdates();
        if (hasPermission()) {
            start();
        } else if (configuration.getRationalMessage() != null
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(this)
                    .setMessage(configuration.getRationalMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermission())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> onLocationFailed(FAIL_PERMISSION_DENIED))
                    .show();
        } else {
            requestPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION_PERMISSION)
            return;
        if (hasPermission())
            start();
        else
            onLocationFailed(FAIL_PERMISSION_DENIED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOCATION_SETTINGS)
            return;
        // back from the location settings: GPS if it was turned on, else the network
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            request(LocationManager.GPS_PROVIDER, PROVIDER_GPS);
        else
            useNetwork();
    }

    @Override
    protected void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /** A good enough last known fix first; then GPS, or the network when GPS is off. */
    private void start() {
        Location last = lastKnownLocation();
        if (last != null) {
            onLocationChanged(last);
            if (!configuration.shouldKeepTracking())
                return;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            request(LocationManager.GPS_PROVIDER, PROVIDER_GPS);
        } else if (configuration.getGPSMessage() != null) {
            new AlertDialog.Builder(this)
                    .setMessage(configuration.getGPSMessage())
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> useNetwork())
                    .setOnCancelListener(dialog -> useNetwork())
                    .show();
        } else {
            useNetwork();
        }
    }

    /** The newest last known fix of GPS or network that is accurate enough, or null. */
    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && isAccurateEnough(location) && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    private void useNetwork() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            request(LocationManager.NETWORK_PROVIDER, PROVIDER_NETWORK);
        else
            onLocationFailed(FAIL_NETWORK_NOT_AVAILABLE);
    }

    private void request(String provider, int providerType) {
        activeProviderType = providerType;
        locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        handler.postDelayed(timeout, configuration.getWaitPeriod(providerType));
    }

    /** No fix from GPS in its wait period: the network is tried next. */
    private void onWaitPeriodOver() {
        stopUpdates();
        if (activeProviderType == PROVIDER_GPS && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            request(LocationManager.NETWORK_PROVIDER, PROVIDER_NETWORK);
        else
            onLocationFailed(FAIL_TIMEOUT);
    }

    private void onFix(Location location) {
        if (!isAccurateEnough(location))
            return;
        handler.removeCallbacks(timeout);
        if (!configuration.shouldKeepTracking())
            stopUpdates();
        onLocationChanged(location);
    }

    private boolean isAccurateEnough(Location location) {
        return !location.hasAccuracy() || location.getAccuracy() <= configuration.getMinAccuracy();
    }

    private void stopUpdates() {
        handler.removeCallbacks(timeout);
        if (locationManager != null)
            locationManager.removeUpdates(listener);
    }
}
