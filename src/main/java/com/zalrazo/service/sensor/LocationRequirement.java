/*
 * Decides whether the device's current location can be obtained and, when it is, stores it on the
 * saved sensor record. startListening either fetches the location at once or, if location
 * permission is missing or location is off, reports not satisfied and registers for the
 * providers-changed broadcast, which retries the fetch. The fetch result is delivered on the IO
 * scheduler to the listener set by startListening, and stopListening and destroy clear that
 * listener so a late result is dropped.
 */
package com.zalrazo.service.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalrazo.data.Sensor;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidLocationManager;
import com.zalrazo.managers.AndroidPermissionManager;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.managers.LocationManager;
import com.zalrazo.preferences.AndroidPreferences;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.utils.BroadcastReceiverUtils;

public class LocationRequirement implements Requirement {

    private LocationManager locationManager;
    boolean satisfied;

    public LocationRequirement(Context context) {
        this.context = context;
        locationManager = AndroidLocationManager.newInstance(context);
        deviceManager = AndroidDeviceManager.newInstance(context);
        preferences = new AndroidPreferences(context);
    }

    private final Context context;
    Listener listener;
    DeviceManager deviceManager;
    Preferences preferences;

    /**
     * Registered only while permission or location availability was missing; once location becomes
     * available it starts a fetch and unregisters itself, so further provider changes are ignored.
     */
    final BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (deviceManager.isLocationAvailable()) {
                requestCurrentLocation();
                BroadcastReceiverUtils.unregisterBroadcastSafe(context, this);
            }
        }
    };

    @Override
    public void startListening(Listener listener) {
        this.listener = listener;

        if (!AndroidPermissionManager.newInstance(context).hasLocationPermission() || !deviceManager.isLocationAvailable()) {
            context.registerReceiver(gpsLocationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            listener.onNotSatisfied();
            return;
        }

        requestCurrentLocation();
    }

    /**
     * Both subscribing and observing use the IO scheduler, so onSatisfied and onNotSatisfied run
     * off the main thread; the listener null checks drop a result that arrives after stopListening
     * or destroy.
     */
    void requestCurrentLocation() {
        locationManager.getCurrentLocation(false)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerIO())
                .subscribe(location -> {
                    satisfied = true;
                    // save location to preferences
                    Sensor sensor = preferences.getSensor();
                    sensor.setLat(location.getLat());
                    sensor.setLng(location.getLng());
                    preferences.setSensor(sensor);
                    if (this.listener != null) {
                        this.listener.onSatisfied();
                    }
                }, throwable -> {
                    satisfied = false;
                    if (this.listener != null) {
                        this.listener.onNotSatisfied();
                    }
                });
    }

    @Override
    public void stopListening() {
        // Resets satisfied so isSatisfied returns false until a new fetch succeeds.
        locationManager.destroy();
        listener = null;
        satisfied = false;
        BroadcastReceiverUtils.unregisterBroadcastSafe(context, gpsLocationReceiver);
    }

    @Override
    public boolean isSatisfied() {
        return satisfied;
    }

    @Override
    public void destroy() {
        listener = null;
        BroadcastReceiverUtils.unregisterBroadcastSafe(context, gpsLocationReceiver);
        // After this the location manager is null, so a later startListening or stopListening
        // would throw; destroy must be the last call.
        locationManager = null;
    }
}
