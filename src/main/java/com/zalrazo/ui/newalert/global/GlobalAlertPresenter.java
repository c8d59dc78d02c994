/*
 * Holds the global alert mute choice in memory while the screen is open and persists it on Done.
 * startPresenting reads the stored sensor, copies its flag into isMuted and sets the switch to the
 * inverse. onSoundClicked tracks the switch. onDoneClicked saves the flag to preferences, uploads
 * it when the network is available and exits without waiting for the reply. Back exits without
 * saving.
 */
package com.zalrazo.ui.newalert.global;

import com.zalrazo.data.Sensor;
import com.zalrazo.data.source.SensorsDataSource;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;
import com.zalrazo.utils.Converter;

import rx.Subscription;

public class GlobalAlertPresenter implements AbsPresenter, GlobalAlertContract.ViewActionsListener {

    private final Navigator navigator;
    private final SensorsDataSource sensorsDataSource;
    private final Preferences preferences;
    private final DeviceManager deviceManager;
    private final GlobalAlertContract.View view;
    /**
     * The stored flag from startPresenting on, then the switch's through onSoundClicked.
     */
    private boolean isMuted;
    /**
     * The last upload started by onDoneClicked, released in stopPresenting.
     */
    private Subscription subscription;

    public GlobalAlertPresenter(final GlobalAlertContract.View view,
                                final Navigator navigator,
                                DeviceManager deviceManager,
                                final Preferences preferences,
                                final SensorsDataSource sensorsDataSource) {
        this.view = view;
        this.navigator = navigator;
        this.deviceManager = deviceManager;
        this.preferences = preferences;
        this.sensorsDataSource = sensorsDataSource;
    }

    @Override
    public void startPresenting() {
        // View events can reach this presenter only after this first start registers it.
        view.setActionsListener(this);
        final Sensor sensor = preferences.getSensor();
        isMuted = sensor.isGlobalAlertMuted();
        // The switch means sound on, so it shows the inverse of the flag: muted true gives checked
        // false.
        view.setSoundSwitchViewChecked(!sensor.isGlobalAlertMuted());
    }

    @Override
    public void stopPresenting() {
        RxUtils.unsubscribe(subscription);
    }

    @Override
    public void onBackClicked() {
        navigator.exitFromCurrentScreen();
    }

    @Override
    public void onDoneClicked() {
        // A fresh stored copy is changed, so every other sensor field stays as stored.
        final Sensor sensor = preferences.getSensor();
        sensor.setGlobalAlertMuted(isMuted);
        // Saved locally first, so the choice survives being offline or a failed upload.
        preferences.setSensor(sensor);

        // Without network no upload is attempted; only the local copy carries the change.
        if (deviceManager.isNetworkAvailable()) {
            // The update runs on the IO scheduler and its result is handled on the main thread.
            subscription = sensorsDataSource
                    .updateSensor(Converter.toSensorUpdateDTO(sensor),
                            preferences.getMeta(),
                            sensor.getHostId())
                    .observeOn(RxUtils.schedulerMainThread())
                    .subscribeOn(RxUtils.schedulerIO())
                    .subscribe(sensorRegistration -> {
                        // Replaces the local sensor with the server's returned version.
                        preferences.setSensor(sensorRegistration.getSensor());
                    }, RxUtils.logErrorAction());
        }

        // Leaves at once; the upload result is not awaited.
        navigator.exitFromCurrentScreen();
    }

    @Override
    public void onSoundClicked(boolean checked) {
        // A checked switch means sound on, so the stored flag is its inverse.
        this.isMuted = !checked;
    }
}
