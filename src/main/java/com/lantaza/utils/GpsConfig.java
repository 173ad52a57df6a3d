/*
 * Supplies the device position: after configuracionLocationManager registers this object with each
 * enabled provider, onLocationChanged keeps the latest pushed fix, and each coordinate getter
 * compares it with the GPS and network last-known fixes and reads the newest. Without the location
 * permission the SecurityException is printed and the lookup keeps what it already has.
 */
package com.lantaza.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device position from Android's LocationManager: the newest fix of the GPS and network
 * providers, 0 when there is none.
 */
public class GpsConfig implements LocationListener {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private LocationManager locationManager;
    private Location location;

    public GpsConfig(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks the enabled providers for updates (every minute or 50 m); needs the location permission. */
    public void configuracionLocationManager() {
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Fixes arrive at most every 60000 ms or after 50 m of movement, and each
                    // lands in onLocationChanged because this object is the listener.
                    locationManager.requestLocationUpdates(provider, 60000, 50, this);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private Location getLocation() {
        Location best = location;
        try {
            for (String provider : PROVIDERS) {
                Location l = locationManager.getLastKnownLocation(provider);
                // The newest fix by time wins: a later network fix replaces an older GPS one, and
                // a null last-known fix is skipped.
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    public double getLatitude() {
        Location l = getLocation();
        // 0 here and in getLongitude means that no provider and no update gave a fix.
        return l != null ? l.getLatitude() : 0;
    }

    public double getLongitude() {
        Location l = getLocation();
        return l != null ? l.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location l) {
        location = l;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
