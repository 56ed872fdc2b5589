/*
 * Reads one device location when constructed, preferring the network provider's last known fix and
 * falling back to GPS, and exposes the coordinates through getters. It extends Service and
 * implements LocationListener, yet it is built directly from a Context, and getLocation removes
 * its update registration before returning, so the listener methods are empty. canGetLocation
 * reports whether either provider was on at that moment. When neither was, location stays null and
 * both coordinates stay 0.0.
 */
package com.fenralin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class GPSTracker extends Service implements LocationListener {

    /**
     * The caller's context, used for the location service, permission checks, the settings dialog
     * and the settings launch.
     */
    private final Context context;

    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    // whether any location provider is enabled
    boolean locationAvailable = false;

    Location location; // location
    double latitude = 0.0; // latitude
    double longitude = 0.0; // longitude

    // Declaring a Location Manager
    protected LocationManager locationManager;
    /**
     * Best provider for an empty Criteria with enabledOnly false, so it can name a disabled
     * provider; it is used only in the fallback path below.
     */
    String provider;

    public GPSTracker(Context context) {
        this.context = context;
        // All the work happens here; the getters return the result of this single read unless
        // getLocation is called again.
        getLocation();

    }

        public boolean canGetLocation() {
        return this.locationAvailable;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude() {
        // Uses the stored fix when there is one; otherwise returns the saved value, which may come
        // from the fallback path while location is still null, or 0.0.
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    public Location getLocation() {


        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
             provider = locationManager.getBestProvider(criteria, false);
            // getting GPS status
            this.gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            this.networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled) {
                this.locationAvailable = true;

                // First get location from Network Provider
                if (networkEnabled) {

                    try {


                        // With neither permission granted, the settings dialog is shown and
                        // execution continues into the request below either way.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            showSettingsAlert();
                        }
                        // At most one update per 60 seconds and 10 metres; the registration is
                        // removed again at the end of getLocation.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                60000, // 60 seconds
                                10, this);

                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }

                    }
                    catch (Exception ex) {

                        // Any exception in the network path falls back to the best provider: its
                        // last known fix fills latitude and longitude but not location, so
                        // location stays null and the GPS block still runs.
                        try {

                            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);

                            locationManager.requestLocationUpdates(
                                    provider,
                                    5*60*1000, // 5 minutes
                                    0, this);

                            if (lastKnownLocation != null) {
                                latitude = lastKnownLocation.getLatitude(); // get latitude
                                longitude = lastKnownLocation.getLongitude(); // get longitude
                            }
                        } catch (Exception ex1) {

                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled) {
                    // GPS is consulted only when the network gave no fix, so a network fix always
                    // wins.
                    if (location == null) {
                        try {

                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    60000, // 1 minute
                                    10, this);
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        } catch (Exception ex) {
                            // A failure here zeroes both coordinates, including values the network
                            // fallback may have set.
                            latitude = 0.0;
                            longitude = 0.0;
                        }
                    }
                }
            }
            // The fix is read once, here; updates are not listened to afterwards.
            locationManager.removeUpdates(this);

        } catch (Exception e) {
            // Any other failure is only printed, and whatever location holds is returned.
            e.printStackTrace();
        }

        // Can be null even when the fallback has set the coordinates, so callers should use the
        // getters for numbers.
        return location;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude() {
        // Same rule as getLatitude: the stored fix first, else the saved value.
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     * */
    public void showSettingsAlert() {
        // Built on the passed context; the Settings button opens the system location source
        // settings.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.CustomAlertDialog);

        // Setting Dialog Title
        alertDialog.setTitle("GPS Setting");

        // Setting Dialog Message
        alertDialog
                .setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        context.startActivity(intent);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Empty: updates are removed before getLocation returns, so no fix is recorded through this
     * callback.
     */
    public void onLocationChanged(Location newLocation) {

    }

    public void onProviderDisabled(String providerName) {


    }

    public void onProviderEnabled(String providerName) {

    }

    public void onStatusChanged(String providerName, int status, Bundle extras) {

    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding to this service is not supported.
        return null;
    }



}
