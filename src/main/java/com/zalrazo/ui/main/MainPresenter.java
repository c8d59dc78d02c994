/*
 * Drives the main screen. On start it requires a stored sensor: with one, it builds the UI and
 * runs the launch-time tasks; without one, it opens registration and closes this screen. Page taps
 * show the page and persist it as the selected view, so showSavedTab restores it on the next
 * start, while the other taps open separate screens. The timing of the dialogs and of old-quake
 * cleanup is throttled by timestamps kept in Preferences. The theme and permission Rx
 * subscriptions are held in fields and released in stopPresenting.
 */
package com.zalrazo.ui.main;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrazo.RequestCode;
import com.zalrazo.data.source.QuakesDataSource;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.events.ThemeSelectedEvent;
import com.zalrazo.managers.PermissionManager;
import com.zalrazo.managers.ServiceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;
import com.zalrazo.utils.TextUtils;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class MainPresenter implements AbsPresenter, MainContract.ViewActionsListener {
    /**
     * Minimum whole days between two showings of the location explanation dialog.
     */
    static final int DAYS_TO_REQUEST_LOCATION_PERMISSION = 1;
    static final int DAYS_TO_DISPLAY_RATING_DIALOG = 5;
    /**
     * Thirty days in milliseconds; deleteOldQuakes passes now minus this value as the cutoff.
     */
    private static final long QUAKE_DAYS_CACHE = TimeUnit.DAYS.toMillis(30);
    /**
     * HOURS.toMinutes(1) gives 60, compared against the elapsed minutes since the last cleanup.
     */
    static final long MIN_QUAKE_DELETE_TIME = TimeUnit.HOURS.toMinutes(1);

    @NonNull
    final MainContract.View view;
    @NonNull
    final Navigator navigator;
    @NonNull
    final Preferences preferences;
    @NonNull
    final PermissionManager permissionManager;
    @NonNull
    final QuakesDataSource quakesDataSource;
    @NonNull
    final ServiceManager serviceManager;
    @NonNull
    final AndroidEventBus androidEventBus;

    /**
     * Package-private; cleared by its own callback after the first result and again in
     * stopPresenting.
     */
    @Nullable
    Subscription permissionSubscription;
    @Nullable
    private Subscription themeSubscription;

    public MainPresenter(@NonNull MainContract.View view,
                         @NonNull Navigator navigator,
                         @NonNull Preferences preferences,
                         @NonNull PermissionManager permissionManager,
                         @NonNull ServiceManager serviceManager,
                         @NonNull QuakesDataSource quakesDataSource,
                         @NonNull AndroidEventBus androidEventBus) {
        this.view = view;
        this.navigator = navigator;
        this.preferences = preferences;
        this.permissionManager = permissionManager;
        this.serviceManager = serviceManager;
        this.quakesDataSource = quakesDataSource;
        this.androidEventBus = androidEventBus;
    }

    @Override
    public void startPresenting() {
        if (preferences.getSensor() != null) {
            // initView must come before showSavedTab, because the activity's content container and
            // navigation view only exist after it; the listener is set before any page is shown.
            view.initView();
            view.setActionsListener(this);

            showSavedTab();
            subscribeOnThemeChanged();

            // Services are scheduled and started on every start of this screen, not just the first
            // one.
            serviceManager.scheduleLocationSendService();
            serviceManager.scheduleTimeSyncService();

            serviceManager.startAtRestService();
            serviceManager.startSendLocationService();
            serviceManager.startUpdateSensorService();

            // Each of these checks its own stored timestamp or version, so most launches show none
            // of the dialogs.
            showLocationPermissionDialog();
            showRatingDialog();
            showWhatsNewDialog();
            deleteOldQuakes();
        } else {
            // Without a sensor the view is never initialised; the user is sent to registration and
            // this screen is exited.
            navigator.openRegistrationScreen();
            navigator.exitFromCurrentScreen();
        }
    }

    private void subscribeOnThemeChanged() {
        themeSubscription = androidEventBus.observe(ThemeSelectedEvent.class)
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> {
                    // Events that report no theme change are ignored; reload recreates the
                    // activity so the new theme applies.
                    if (event.isThemeChanged()) {
                        view.reload();
                    }
                });
    }

    @Override
    public void stopPresenting() {
        RxUtils.unsubscribe(permissionSubscription);
        RxUtils.unsubscribe(themeSubscription);
    }

    @Override
    public void onAlertsClicked() {
        // Each page tap shows the page, then saves it as the selected view; settings, about,
        // feedback, debug and support taps leave the saved page unchanged.
        view.showAlertView();
        preferences.setSelectedView(NavigationViewId.ALERT_VIEW);
    }

    @Override
    public void onRecentListClicked() {
        view.showRecentListView();
        preferences.setSelectedView(NavigationViewId.RECENT_LIST_VIEW);
    }

    @Override
    public void onRecentMapClicked() {
        view.showRecentMapView();
        preferences.setSelectedView(NavigationViewId.RECENT_MAP_VIEW);
    }

    @Override
    public void onBookmarkedQuakesClicked() {
        view.showBookmarkedQuakesView();
        preferences.setSelectedView(NavigationViewId.BOOKMARKED_QUAKES);
    }

    @Override
    public void onSensorClicked() {
        view.showSensorView();
        preferences.setSelectedView(NavigationViewId.SENSOR_VIEW);
    }

    @Override
    public void onSensorMapClicked() {
        view.showSensorMapView();
        preferences.setSelectedView(NavigationViewId.SENSOR_MAP);
    }

    @Override
    public void onSimulatorClicked() {
        view.showSimulatorView();
        preferences.setSelectedView(NavigationViewId.SIMULATOR_VIEW);
    }

    @Override
    public void onNotificationFeedClicked() {
        view.showNotificationFeedView();
        preferences.setSelectedView(NavigationViewId.NOTIFICATION_FEED_VIEW);
    }

    @Override
    public void onSettingsClicked() {
        navigator.openSettingsScreen();
    }

    @Override
    public void onAboutClicked() {
        navigator.openAboutScreen();
    }

    @Override
    public void onFeedbackClicked() {
        navigator.openFeedbackScreen();
    }

    @Override
    public void onDebugClicked() {
        navigator.openDebugScreen();
    }

    @Override
    public void onSupportDevelopmentClicked() {
        navigator.openSupportDevelopmentScreen();
    }

    @Override
    public void onShowLocationPermissionDialogClicked() {
        // The subscription unsubscribes itself after the first result; a grant starts the
        // location-sending service, and errors are only logged.
        permissionSubscription = permissionManager.requestLocationPermission(RequestCode.MAIN_PRESENTER_LOCATION)
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> {
                    if (event.isPermissionGranted()) {
                        serviceManager.startSendLocationService();
                    }
                    RxUtils.unsubscribe(permissionSubscription);
                }, RxUtils.logErrorAction());
    }

    void showLocationPermissionDialog() {
        final long time = System.currentTimeMillis();
        final long period = time - preferences.getLocationPermissionTime();
        final long days = TimeUnit.MILLISECONDS.toDays(period);
        // toDays truncates, so a dialog last shown 30 hours ago gives 1 day and shows again, while
        // 23 hours gives 0 and does not.
        if (!permissionManager.hasLocationPermission() && days >= DAYS_TO_REQUEST_LOCATION_PERMISSION) {
            // The time is stored before the dialog is shown, so dismissing or declining still
            // waits at least a day before the next prompt.
            preferences.setLocationPermissionTime(time);
            view.showLocationPermissionExplanationDialog();
        }
    }

    void showRatingDialog() {
        final long time = System.currentTimeMillis();
        long lastShowTime = preferences.getTimeSinceRatingDialogDisplayed();

        if (lastShowTime == 0) {
            // first launch: backdate so the dialog shows after one more day
            preferences.setTimeSinceRatingDialogDisplayed(
                    time - TimeUnit.DAYS.toMillis(DAYS_TO_DISPLAY_RATING_DIALOG - 1));
        } else {
            // For example, a stored time 5 days and 2 hours ago gives 5 days, which meets the
            // threshold, so the dialog shows and the clock restarts from now; 4 days and 23 hours
            // gives 4, so nothing happens.
            final long period = time - lastShowTime;
            final long days = TimeUnit.MILLISECONDS.toDays(period);
            if (days >= DAYS_TO_DISPLAY_RATING_DIALOG) {
                preferences.setTimeSinceRatingDialogDisplayed(time);
                view.showRateDialog();
            }
        }
    }

    void showWhatsNewDialog() {
        final int lastVersion = preferences.getAppVersion();
        final int newVersion = TextUtils.parseVersion("3.8.5");
        // A stored version of 0 skips the dialog, so it appears only when a newer version replaces
        // a version that was already stored.
        if (newVersion > lastVersion && lastVersion != 0) {
            view.showWhatsNewDialog();
        }
        // Stored on every launch, so the dialog appears at most once per version change.
        preferences.setAppVersion(newVersion);
    }

    void deleteOldQuakes() {
        final long time = System.currentTimeMillis();
        final long lastDelete = preferences.getQuakeLastDeletingTime();
        final long period = time - lastDelete;
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(period);
        // Strictly greater: a cleanup 61 minutes ago runs again, while one exactly 60 minutes ago
        // does not.
        if (minutes > MIN_QUAKE_DELETE_TIME) {
            // Fire-and-forget on the IO scheduler; the empty subscriber discards the result.
            quakesDataSource.deleteQuakesFromDatabase(time - QUAKE_DAYS_CACHE)
                    .subscribeOn(RxUtils.schedulerIO())
                    .subscribe(RxUtils.emptySubscriber());
            // Saved as soon as the deletion is subscribed, without waiting for it to finish or
            // fail.
            preferences.setQuakeLastDeletingTime(time);
        }
    }

    void showSavedTab() {
        final NavigationViewId viewId = preferences.getSelectedView();
        // The drawer item is checked before the page is shown, so the highlight matches the
        // restored page.
        view.setNavigationItemChecked(viewId);

        if (NavigationViewId.ALERT_VIEW == viewId) {
            view.showAlertView();
        } else if (NavigationViewId.RECENT_LIST_VIEW == viewId) {
            view.showRecentListView();
        } else if (NavigationViewId.RECENT_MAP_VIEW == viewId) {
            view.showRecentMapView();
        } else if (NavigationViewId.BOOKMARKED_QUAKES == viewId) {
            view.showBookmarkedQuakesView();
        } else if (NavigationViewId.SIMULATOR_VIEW == viewId) {
            view.showSimulatorView();
        } else if (NavigationViewId.NOTIFICATION_FEED_VIEW == viewId) {
            view.showNotificationFeedView();
        } else if (NavigationViewId.SENSOR_MAP == viewId) {
            view.showSensorMapView();
        } else {
            // Reached for SENSOR_VIEW and for any value not matched above, so the sensor page is
            // the fallback.
            view.showSensorView();
        }
    }

}
