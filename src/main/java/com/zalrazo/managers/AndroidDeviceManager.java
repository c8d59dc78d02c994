/*
 * Answers device questions from Android system services and Build constants, using the Context it
 * is created with. Network and location checks query their system service on each call and cache
 * nothing.
 */
package com.zalrazo.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

public final class AndroidDeviceManager implements DeviceManager {

    private final Context context;

    private AndroidDeviceManager(Context context) {
        this.context = context;
    }

    public static AndroidDeviceManager newInstance(Context context) {
        return new AndroidDeviceManager(context);
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any default network counts; a null info means none exists. Whether that network is
        // actually connected is not checked.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    @Override
    public boolean isLocationAvailable() {
        android.location.LocationManager locationManager
                = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is tested, so network-based location being on by itself still
        // yields false.
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    @Override
    public String getDeviceName() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceModel() {
        // Manufacturer and model joined by one space, whereas getDeviceName returns the model
        // alone.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
