/*
 * Handles each start request in two steps. onStartCommand checks that a sensor is stored and the
 * network is up, then asks GcmRepository for the push token. updateSensor then sends the sensor
 * and the stored meta to the sensors repository on the IO scheduler, and stores the reply on the
 * main thread. Every request ends with stopSelf(startId), either at once or after the update
 * terminates.
 */
package com.zalrazo.service;

import android.content.Context;
import android.content.Intent;

import com.zalrazo.Dependencies;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.source.GcmDataSource;
import com.zalrazo.data.source.GcmRepository;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.utils.Converter;

/**
 * Sends the stored sensor, with the current push token, to the server and stores its reply; then
 * stops.
 */
public class UpdateSensorService extends AbsService {

    public static void start(Context context) {
        AndroidServiceManager.startService(context, new Intent(context, UpdateSensorService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no stored sensor there is nothing to send, and without a network the request cannot
        // reach the server, so this request ends here.
        if (Dependencies.INSTANCE.getPreferences().getSensor() == null
                || !AndroidDeviceManager.newInstance(this).isNetworkAvailable()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The token arrives later through the callback, so the service is left running until the
        // update finishes.
        GcmRepository.newInstance(this).loadGcm(new GcmDataSource.LoadGcmCallback() {
            @Override
            public void onGcmLoaded(String token) {
                updateSensor(token, startId);
            }

            @Override
            public void onGcmLoadFailed() {
                // The sensor still goes out, with the token stored before
                updateSensor(null, startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * The sensor is read again here rather than passed in. The early check in onStartCommand is
     * what keeps it non-null.
     */
    void updateSensor(String token, int startId) {
        Preferences preferences = Dependencies.INSTANCE.getPreferences();
        Sensor sensor = preferences.getSensor();
        // A fresh token is stored before the request, so it is kept even if the update fails.
        if (token != null) {
            sensor.setGcmToken(token);
            preferences.setSensor(sensor);
        }
        // doAfterTerminate runs after both success and error, so each start request is always
        // ended.
        Dependencies.INSTANCE.getSensorsRepository()
                .updateSensor(Converter.toSensorUpdateDTO(sensor), preferences.getMeta(), sensor.getHostId())
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .doAfterTerminate(() -> stopSelf(startId))
                .subscribe(registration -> {
                    // The server's reply replaces the stored sensor and meta.
                    preferences.setSensor(registration.getSensor());
                    preferences.setMeta(registration.getMeta());
                }, RxUtils.logErrorAction());
    }

    @Override
    protected String getName() {
        return UpdateSensorService.class.getSimpleName();
    }
}
