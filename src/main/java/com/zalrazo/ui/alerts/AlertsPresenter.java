/*
 * Runs the alerts screen: it shows alerts from the local database under three fixed rows, reloads
 * when the database reports changes, and pushes user edits to the server. startPresenting
 * registers the listener, subscribes to changes, loads once and syncs modified alerts when online.
 * stopPresenting cancels everything collected in compositeSubscription. The around-me and global
 * switches live on the Sensor in preferences and are sent with updateSensor. Ordinary alerts are
 * flagged modified in the database and uploaded by syncModifiedAlerts.
 */
package com.zalrazo.ui.alerts;

import com.zalrazo.Analytics;
import com.zalrazo.data.Alert;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.source.AlertsDataSource;
import com.zalrazo.data.source.SensorsDataSource;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;
import com.zalrazo.utils.Converter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class AlertsPresenter implements AbsPresenter, AlertsContract.ViewActionsListener {
    private final AlertsContract.View view;
    private final Navigator navigator;
    private final AlertsDataSource alertsDataSource;
    private final Preferences preferences;
    private final Analytics analytics;
    private final DeviceManager deviceManager;
    private final SensorsDataSource sensorsDataSource;

    /**
     * Collects subscriptions so stopPresenting cancels them together; once unsubscribed, an RxJava
     * CompositeSubscription cancels anything added later, so a stopped presenter cannot be
     * restarted.
     */
    final CompositeSubscription compositeSubscription;

    public AlertsPresenter(AlertsContract.View view, Navigator navigator,
                           AlertsDataSource alertsDataSource, SensorsDataSource sensorsDataSource,
                           Preferences preferences, Analytics analytics, DeviceManager deviceManager) {
        this.view = view;
        this.navigator = navigator;
        this.alertsDataSource = alertsDataSource;
        this.preferences = preferences;
        this.analytics = analytics;
        this.deviceManager = deviceManager;
        this.sensorsDataSource = sensorsDataSource;

        this.compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void startPresenting() {
        // Moves a standalone around-me notification flag onto the Sensor: when the flag is true,
        // the sensor's around-me alert is enabled, the sensor is saved, and the flag is cleared so
        // later starts skip this block.
        if (preferences.aroundMeNotificationsOn()) {
            Sensor sensor = preferences.getSensor();
            sensor.setAroundMeAlertEnabled(preferences.aroundMeNotificationsOn());
            preferences.setSensor(sensor);
            preferences.setAroundMeNotificationsOn(false);
        }

        analytics.logContentView(Analytics.SCREEN_ALERT_LIST);
        view.setListener(this);
        // Change events are debounced at 200 ms, so several writes within that window cause one
        // reload after the last of them.
        Subscription subscription = alertsDataSource.subscribeChanges()
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(alerts -> {
                    loadAlertsFromDatabase();
                }, RxUtils.logErrorAction());
        compositeSubscription.add(subscription);

        loadAlertsFromDatabase();

        if (deviceManager.isNetworkAvailable()) syncModifiedAlerts();
    }

    @Override
    public void stopPresenting() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void onSwitchAlertClicked(Alert alert, boolean checked) {
        // The around-me and global rows are synthetic: their state is stored on the Sensor, not in
        // the alerts database.
        final boolean isAroundMeAlert = "AROUND_ME_ALERT_ID".equals(alert.getId());
        final boolean isGlobalAlert = "GLOBAL_ALERT_ID".equals(alert.getId());

        if (isAroundMeAlert || isGlobalAlert) {
            Sensor sensor = preferences.getSensor();
            if (isAroundMeAlert) {
                sensor.setAroundMeAlertEnabled(checked);
            } else {
                sensor.setGlobalAlertEnabled(checked);
            }
            preferences.setSensor(sensor);

            if (deviceManager.isNetworkAvailable()) {
                sensorsDataSource.updateSensor(Converter.toSensorUpdateDTO(sensor),
                        preferences.getMeta(), sensor.getHostId())
                        .observeOn(RxUtils.schedulerMainThread())
                        .subscribeOn(RxUtils.schedulerIO())
                        .subscribe(registration -> {
                            // The server's copy of the sensor replaces the local one; this request
                            // is not added to compositeSubscription, so stopPresenting does not
                            // cancel it.
                            preferences.setSensor(registration.getSensor());
                        }, RxUtils.logErrorAction());
            }
        } else {
            alert.setIsOn(checked);
            // The modified flag marks the alert for syncModifiedAlerts; when offline, it stays
            // flagged until a later start syncs it.
            alert.setIsModified(true);
            // The sync waits for the write, or it may not find the alert modified yet.
            alertsDataSource.updateAlertDatabase(alert)
                    .subscribeOn(RxUtils.schedulerIO())
                    .observeOn(RxUtils.schedulerMainThread())
                    .subscribe(saved -> {
                        if (deviceManager.isNetworkAvailable()) syncModifiedAlerts();
                    }, RxUtils.logErrorAction());
        }
    }

    @Override
    public void onAlertClicked(Alert alert) {
        if ("DEFAULT_ALERT_ID".equals(alert.getId())) {
            view.showEarlyWarningDialog();
        } else if ("AROUND_ME_ALERT_ID".equals(alert.getId())) {
            navigator.openAroundMeAlertScreen();
        } else if ("GLOBAL_ALERT_ID".equals(alert.getId())) {
            navigator.openGlobalAlertScreen();
        } else {
            navigator.openEditAlertScreen(alert);
        }
    }

    @Override
    public void onAddNewAlertClicked() {
        navigator.openNewAlertScreen();
    }

    void loadAlertsFromDatabase() {
        Subscription subscription = alertsDataSource.loadAlerts()
                .observeOn(RxUtils.schedulerMainThread())
                .subscribeOn(RxUtils.schedulerIO())
                .subscribe(alerts -> {
                    // The empty state reflects stored alerts only, because it is decided before
                    // the three fixed rows are inserted.
                    if (alerts.isEmpty()) {
                        view.showEmptyView();
                    } else {
                        view.hideEmptyView();
                    }

                    // An empty database while online triggers a server fetch, which writes its
                    // results back to the database.
                    if (alerts.isEmpty() && deviceManager.isNetworkAvailable()) loadAlertsFromServer();

                    // Each insert goes to index 0, so the last one added ends up first. User
                    // alerts [A, B] become [Global, A, B], then [AroundMe, Global, A, B], then
                    // [EarlyWarning, AroundMe, Global, A, B]. The list from loadAlerts is modified
                    // in place and must accept additions.
                    alerts.add(0, Alert.createGlobalAlert(view.getContext(),
                            preferences.getSensor().isGlobalAlertEnabled()));
                    alerts.add(0, Alert.createAroundMeAlert(view.getContext(),
                            preferences.getSensor().isAroundMeAlertEnabled()));

                    alerts.add(0, Alert.createEarlyWarningAlert(view.getContext()));

                    view.setAlertList(alerts);
                }, RxUtils.logErrorAction());
        compositeSubscription.add(subscription);

    }

    /**
     * The indicator is hidden on both success and error. The database write starts in doOnNext,
     * before observeOn, so it begins on the thread emitting the server response rather than on the
     * main thread.
     */
    void loadAlertsFromServer() {
        view.showLoadingIndicator();
        alertsDataSource.getAlerts(preferences.getMeta())
                .doOnNext(alertDTOs -> alertsDataSource.updateAlertListInDatabase(alertDTOs)
                        .subscribe())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribeOn(RxUtils.schedulerIO())
                .subscribe(alertDTOs -> {
                    view.hideLoadingIndicator();
                }, throwable -> {
                    RxUtils.logError(throwable);
                    view.hideLoadingIndicator();
                });
    }

    void syncModifiedAlerts() {
        // Each modified alert becomes its own server update. flatMap runs them concurrently, so
        // responses arrive in any order, and toList gathers them into one list that is written
        // back to the database. With no modified alerts, an empty list is written. If any update
        // fails, toList emits nothing and no response is stored.
        Subscription subscription = alertsDataSource.loadModifiedAlerts()
                .flatMap(Observable::from)
                .flatMap(alert -> alertsDataSource.updateAlertOnServer(alert.getId(),
                        Converter.toAlertDTO(alert), preferences.getMeta()))
                .toList()
                .doOnNext(alertDTOs -> alertsDataSource.updateAlertListInDatabase(alertDTOs)
                        .subscribe())
                .subscribeOn(RxUtils.schedulerIO())
                .subscribe(RxUtils.emptySubscriber());
        compositeSubscription.add(subscription);
    }
}
