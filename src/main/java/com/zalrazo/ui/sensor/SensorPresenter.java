/*
 * Drives the sensor screen. On start it binds the view's services, registers itself for user
 * actions, restores the saved graph range and subscribes to magnitude samples, sensor-mode changes
 * and detected triggers, each delivered on the main thread. Every sample is forwarded raw and fed
 * to two peak trackers: a short window that reports its maximum every few samples, and a long one
 * that reports each new maximum. Zoom clicks step the graph maximum, persist it and toggle the
 * zoom buttons at the ends of the range. stopPresenting undoes the bindings and subscriptions.
 */
package com.zalrazo.ui.sensor;

import com.zalrazo.Analytics;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.SensorEventBus;
import com.zalrazo.evenbus.events.DetectedTriggerEvent;
import com.zalrazo.evenbus.events.SensorModeStateEvent;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class SensorPresenter implements AbsPresenter, SensorContract.ViewActionsListener {

    /**
     * These are the bounds for the graph maximum; beyond either one, the matching zoom button is
     * disabled. SCALE_COEF is both the linear step above 2 and the factor at or below 2.
     */
    public static final int MAX_SCALE_VALUE = 6;
    public static final float MIN_SCALE_VALUE = 0.12f;
    public static final int SCALE_COEF = 2;

    final SensorContract.View view;
    final SensorEventBus sensorEventBus;
    final AndroidEventBus androidEventBus;
    final Analytics analytics;
    final DeviceManager deviceManager;
    final Preferences preferences;

    /**
     * Window sizes, counted in received samples, for the fast and slow peak trackers.
     */
    public int peakFrequencyCalculationOffset = 8;
    public int peakFrequencyCalculationSlowOffset = 300;
    float graphMaxValue;
    float peakMagnitude;
    float peakMagnitudeSlow;
    int peakMagnitudeCounter;
    int peakMagnitudeCounterSlow;
    private Subscription magnitudeChangesSubscription;
    private Subscription detectedTriggersSubscription;
    private Subscription sensorModeStateSubscription;

    public SensorPresenter(
            SensorContract.View view,
            SensorEventBus sensorEventBus,
            AndroidEventBus androidEventBus,
            Analytics analytics,
            DeviceManager deviceManager,
            Preferences preferences) {
        this.view = view;
        this.sensorEventBus = sensorEventBus;
        this.androidEventBus = androidEventBus;
        this.analytics = analytics;
        this.deviceManager = deviceManager;
        this.preferences = preferences;
    }

    @Override
    public void startPresenting() {
        analytics.logContentView(Analytics.SCREEN_QUAKE_SENSOR);
        viewActionsOnStart();
        // Takes at most one sample per 10 ms window.
        subscribeToMagnitudeChanges(10);
        subscribeToSensorModeState();
        subscribeToDetectedTriggers();
        showLocationAvailabilityDialog();
    }

    void viewActionsOnStart() {
        view.bindToSensorModeService();
        view.bindToQuakeDetectionService();
        view.setActionListener(this);
        graphMaxValue = preferences.getGraphMaxValue();
        view.setGraphMaxValue(graphMaxValue);
    }

    void subscribeToMagnitudeChanges(long sleep) {
        // Drops any earlier subscription so that a repeated call does not deliver samples twice.
        RxUtils.unsubscribe(magnitudeChangesSubscription);
        // throttleFirst keeps the first sample in each window, excess samples are dropped under
        // backpressure, and retry resubscribes after an error instead of ending the stream.
        magnitudeChangesSubscription = sensorEventBus
                .observe(Float.class)
                .throttleFirst(sleep, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .retry()
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(magnitude -> {
                    view.addSensorSample(magnitude);
                    findFastPeak(magnitude);
                    findSlowPeak(magnitude);
                }, RxUtils.logErrorAction());
    }

    void findSlowPeak(float magnitude) {
        // Once more than 300 samples have been counted, the slow peak resets to zero and that zero
        // is reported. Otherwise only a new maximum is reported, so the slow line holds its
        // highest value for about 300 samples.
        peakMagnitudeCounterSlow++;
        if (peakMagnitudeCounterSlow > peakFrequencyCalculationSlowOffset) {
            peakMagnitudeSlow = 0f;
            peakMagnitudeCounterSlow = 0;
            view.addSensorPeakSampleSlow(peakMagnitudeSlow);
        } else if (magnitude > peakMagnitudeSlow) {
            peakMagnitudeSlow = magnitude;
            view.addSensorPeakSampleSlow(peakMagnitudeSlow);
        }
    }

    void findFastPeak(float magnitude) {
        // For samples 1 to 7 the running maximum is tracked; the 8th call reports it and resets
        // both counter and maximum. For example, samples 0.2, 0.5, 0.3 and so on yield one peak of
        // 0.5 per 8 samples.
        peakMagnitudeCounter++;
        if (peakMagnitudeCounter < peakFrequencyCalculationOffset) {
            if (magnitude > peakMagnitude) {
                peakMagnitude = magnitude;
            }
        } else {
            view.addSensorPeakSample(peakMagnitude);
            peakMagnitudeCounter = 0;
            peakMagnitude = 0f;
        }
    }

    void subscribeToDetectedTriggers() {
        // Triggers are moved to the main thread before retry, so an error resubscribes the whole
        // chain and later triggers still reach the view.
        detectedTriggersSubscription =
                androidEventBus
                        .observe(DetectedTriggerEvent.class)
                        .observeOn(RxUtils.schedulerMainThread())
                        .retry()
                        .subscribe(event -> view.addDetectedTrigger(event.getTime(), event.getMagnitude()),
                                RxUtils.logErrorAction());
    }

    void subscribeToSensorModeState() {
        sensorModeStateSubscription =
                androidEventBus
                        .observe(SensorModeStateEvent.class)
                        .observeOn(RxUtils.schedulerMainThread())
                        .subscribe(event -> view.updateSensorModeState(event.isTurnedOn()),
                                RxUtils.logErrorAction());
    }

    @Override
    public void stopPresenting() {
        view.unbindFromQuakeDetectionService();
        view.unbindFromSensorModeService();
        // Unsubscribing stops main-thread callbacks into the view after the screen stops.
        RxUtils.unsubscribe(sensorModeStateSubscription);
        RxUtils.unsubscribe(detectedTriggersSubscription);
        RxUtils.unsubscribe(magnitudeChangesSubscription);
    }

    protected void showLocationAvailabilityDialog() {
        // Shown only when location is unavailable and the dialog has not been dismissed before.
        if (!deviceManager.isLocationAvailable() && !preferences.getLocationAvailabilityDialogDismissed()) {
            view.showLocationAvailabilityDialog();
        }
    }

    @Override
    public void onLocationAvailabilityDialogOkClicked() {
        view.openLocationSettingsScreen();
    }

    @Override
    public void onLocationAvailabilityDialogDisableClicked() {
        preferences.setLocationAvailabilityDialogDisabled(true);
    }

    @Override
    public void onZoomInClicked() {
        // Above 2 the maximum drops in steps of 2, and at or below 2 it halves. For example, 6 → 4
        // → 2 → 1 → 0.5 → 0.25 → 0.125 → 0.0625, and that last value falls under MIN_SCALE_VALUE
        // and disables zoom in.
        if (graphMaxValue > SCALE_COEF) {
            graphMaxValue -= SCALE_COEF;
        } else {
            graphMaxValue /= SCALE_COEF;
        }
        setMaxValue(graphMaxValue);
    }

    @Override
    public void onZoomOutClicked() {
        // Mirror of zoom in: 0.5 → 1 → 2 → 4 → 6 → 8. Here 2 doubles because it is not above 2,
        // and 8 exceeds MAX_SCALE_VALUE and disables zoom out.
        if (graphMaxValue > SCALE_COEF) {
            graphMaxValue += SCALE_COEF;
        } else {
            graphMaxValue *= SCALE_COEF;
        }
        setMaxValue(graphMaxValue);
    }

    @Override
    public void onStatusClicked() {
        view.showSensorExplanationDialog();
    }

    void setMaxValue(float maxValue) {
        // Only the button for the exceeded bound is disabled; inside the range both buttons are
        // re-enabled when needed. The value is saved and sent to the view in every case, including
        // out-of-range values.
        if (maxValue < MIN_SCALE_VALUE) {
            view.setEnabledZoomIn(false);
        } else if (maxValue > MAX_SCALE_VALUE) {
            view.setEnabledZoomOut(false);
        } else {
            if (!view.isZoomOutEnabled()) {
                view.setEnabledZoomOut(true);
            }
            if (!view.isZoomInEnabled()) {
                view.setEnabledZoomIn(true);
            }
        }
        preferences.setGraphMaxValue(maxValue);
        view.setGraphMaxValue(maxValue);
    }
}
