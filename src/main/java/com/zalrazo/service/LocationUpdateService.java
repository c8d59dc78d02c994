/*
 * Runs one location refresh per start command. After its checks, it asks the location manager for
 * a fix and writes it into the stored sensor. When the network is up, it also sends the sensor to
 * the server and stores the sensor from the reply. Only one request is kept, in subscription;
 * results are handled on the main thread, and the service stops itself with the start id once the
 * chain completes or fails.
 */
package com.zalrazo.service;

import android.content.Context;
import android.content.Intent;

import com.zalrazo.Dependencies;
import com.zalrazo.data.Sensor;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidLocationManager;
import com.zalrazo.managers.AndroidPermissionManager;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.utils.Converter;

import rx.Observable;
import rx.Subscription;

/**
 * Stores the current location in the sensor and sends the sensor to the server; then stops.
 * Does nothing without a registered sensor, the location permission or location turned on.
 */
public class LocationUpdateService extends AbsService {

    private AndroidLocationManager locationManager;
    private Subscription subscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, LocationUpdateService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = AndroidLocationManager.newInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Preferences preferences = Dependencies.INSTANCE.getPreferences();
        AndroidDeviceManager deviceManager = AndroidDeviceManager.newInstance(this);
        if (preferences.getSensor() == null
                || !AndroidPermissionManager.newInstance(this).hasLocationPermission()
                || !deviceManager.isLocationAvailable()) {
            // Stopping with startId leaves the service running if a newer start has arrived in the
            // meantime.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A later start replaces the request in flight; it stops the service when done.
        RxUtils.unsubscribe(subscription);
        subscription = locationManager.getCurrentLocation(true)
                .flatMap(location -> {
                    // The sensor is read again from preferences here, so the fix is written into
                    // the latest stored copy rather than one read before the location arrived.
                    Sensor sensor = preferences.getSensor();
                    sensor.setLat(location.getLat());
                    sensor.setLng(location.getLng());
                    preferences.setSensor(sensor);
                    if (!deviceManager.isNetworkAvailable()) {
                        // Without network the location is still saved locally; the empty result
                        // completes the chain, and doAfterTerminate then stops the service.
                        return Observable.empty();
                    }
                    // The network call runs on the IO scheduler, and observeOn below moves the
                    // reply to the main thread before the sensor is stored.
                    return Dependencies.INSTANCE.getSensorsRepository()
                            .updateSensor(Converter.toSensorUpdateDTO(sensor), preferences.getMeta(),
                                    sensor.getHostId())
                            .subscribeOn(RxUtils.schedulerIO());
                })
                .observeOn(RxUtils.schedulerMainThread())
                .doAfterTerminate(() -> stopSelf(startId))
                .subscribe(registration -> preferences.setSensor(registration.getSensor()),
                        RxUtils.logErrorAction());
        // START_NOT_STICKY: if the process is killed mid-request, the system does not restart the
        // service to finish it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels a request still in flight when the service is destroyed first, so no later
        // callback writes to preferences.
        RxUtils.unsubscribe(subscription);
        // Released after unsubscribing, so the chain no longer depends on the manager once it is
        // destroyed.
        locationManager.destroy();
        super.onDestroy();
    }

    @Override
    protected String getName() {
        return LocationUpdateService.class.getSimpleName();
    }
}
