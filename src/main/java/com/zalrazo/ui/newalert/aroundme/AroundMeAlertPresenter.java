/*
 * Keeps the around-me alert mute choice in memory while the screen is open and saves it on Done.
 * startPresenting loads the stored sensor, seeds isMuted and sets the switch to the inverse of
 * that flag. onSoundClicked updates isMuted. onDoneClicked writes the flag to preferences, starts
 * an upload when the network is available and leaves the screen without waiting. Back leaves
 * without saving.
 */
package com.zalrazo.ui.newalert.aroundme;

import com.zalrazo.data.Sensor;
import com.zalrazo.data.source.SensorsDataSource;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;
import com.zalrazo.utils.Converter;

import rx.Subscription;

public class AroundMeAlertPresenter implements AbsPresenter, AroundMeAlertContract.ViewActionsListener {

    private final Navigator navigator;
    private final SensorsDataSource sensorsDataSource;
    private final Preferences preferences;
    private final DeviceManager deviceManager;
    private final AroundMeAlertContract.View view;
    /**
     * The stored flag from startPresenting on, then the switch's through onSoundClicked.
     */
    boolean isMuted;
    /**
     * The last upload started by onDoneClicked, released in stopPresenting.
     */
    Subscription subscription;

    public AroundMeAlertPresenter(final AroundMeAlertContract.View view,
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
        // Registering here rather than in the constructor means view events reach this presenter
        // only after the first start.
        view.setActionsListener(this);
        final Sensor sensor = preferences.getSensor();
        isMuted = sensor.isAroundMeAlertMuted();
        // The switch shows sound on, so it is the inverse of the flag: muted true gives checked
        // false.
        view.setSoundSwitchViewChecked(!sensor.isAroundMeAlertMuted());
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
        // A fresh copy from preferences is used, so only the around-me flag differs from what is
        // stored.
        final Sensor sensor = preferences.getSensor();
        sensor.setAroundMeAlertMuted(isMuted);
        // Saved locally before any network call, so the choice is kept even offline or when the
        // upload fails.
        preferences.setSensor(sensor);

        // When offline, no upload is tried at all and only the local copy holds the change.
        if (deviceManager.isNetworkAvailable()) {
            // The update is subscribed on the IO scheduler and its result is delivered on the main
            // thread.
            subscription = sensorsDataSource
                    .updateSensor(Converter.toSensorUpdateDTO(sensor),
                            preferences.getMeta(),
                            sensor.getHostId())
                    .observeOn(RxUtils.schedulerMainThread())
                    .subscribeOn(RxUtils.schedulerIO())
                    .subscribe(sensorRegistration -> {
                        // Overwrites the local sensor with the one returned by the server.
                        preferences.setSensor(sensorRegistration.getSensor());
                    }, RxUtils.logErrorAction());
        }

        // Runs right after the upload starts and does not wait for its result.
        navigator.exitFromCurrentScreen();
    }

    @Override
    public void onSoundClicked(boolean checked) {
        // Inverted: a checked switch means sound on, so isMuted becomes false.
        this.isMuted = !checked;
    }
}
