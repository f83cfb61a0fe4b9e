/*
 * Looks up a last known position once, at construction, trying GPS before the network provider,
 * and offers a dialog that opens the system location settings. Callers check canGetLocation()
 * first, then read latitude and longitude, which come back as 0 when no provider had a stored fix.
 */
package com.TelvaFen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/** Reads the last known location from the GPS or network provider. */
public class GpsTracker {
    private final Activity activity;
    private Location location;
    private boolean canGetLocation;

    public GpsTracker(Activity activity) {
        this.activity = activity;
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is asked first and the network provider fills in only if GPS gave no fix, but
            // any enabled provider sets canGetLocation, even when neither has a fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    if (location == null) {
                        location = lm.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException e) {
            // Without location permission the whole lookup counts as unavailable.
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("GPS settings")
                .setMessage("Location is off. Turn it on in settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button leaves the app for the system location settings;
                        // nothing here repeats the lookup on return, so a new GpsTracker is needed
                        // to see a fresh fix.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
