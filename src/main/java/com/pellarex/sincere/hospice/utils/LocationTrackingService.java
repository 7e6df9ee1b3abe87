/*
 * Keeps the static userLocation at the newest location fix the device reports. Each start command
 * seeds userLocation from the last known fix of each enabled provider, network first and GPS
 * second, and registers this service for further updates. onLocationChanged then replaces
 * userLocation with every non-null fix, and onDestroy unregisters the service.
 */
package com.pellarex.sincere.hospice.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.pellarex.sincere.hospice.dialog.Msg;

/**
 * Keeps userLocation at the device's latest GPS or network fix while the app runs. Until a fix is
 * known it holds the default location, so readers never see null.
 */
public class LocationTrackingService extends Service implements LocationListener {

    public static Location userLocation = new Location("default");

    // Updates at most every 30 s or 10 m, whichever comes first.
    private static final long MIN_TIME = 30 * 1000;
    private static final float MIN_DISTANCE = 10;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Network is seeded before GPS, so when both have a last known fix, the GPS one is
            // applied last and is the one userLocation holds.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // A provider with no last fix yields null, which onLocationChanged ignores, so
                    // the previous value stays.
                    onLocationChanged(locationManager.getLastKnownLocation(provider));
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                }
            }
        } catch (SecurityException e) {
            // The catch wraps the whole loop, so a denial on the network provider also skips GPS.
            Msg.Print("Location permission denied: " + e.getMessage());
        }
        // START_STICKY asks the system to restart the service after killing it, which runs this
        // registration again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            userLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
