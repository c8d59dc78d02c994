/*
 * Drives the quake details screen: startPresenting reads the quake from the view's extras and the
 * sensor from preferences, and leaves the screen if either is missing. Otherwise it fills the
 * view, registers itself as the action listener, asks the view to load the map and checks whether
 * the quake is bookmarked. When the map is ready, onMapLoaded shows the pin, or first reloads the
 * quake from the server if it has no place. User actions log analytics and then share, bookmark or
 * open the alert and simulator editors prefilled from the current quake. stopPresenting releases
 * the location flow and the two stored subscriptions.
 */
package com.zalrazo.ui.quakes.details;

import com.zalrazo.Analytics;
import com.zalrazo.data.Alert;
import com.zalrazo.data.BookmarkedQuake;
import com.zalrazo.data.PlaceData;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.Simulator;
import com.zalrazo.data.source.BookmarkedQuakesDataSource;
import com.zalrazo.data.source.BookmarkedQuakesRepository;
import com.zalrazo.data.source.QuakesDataSource;
import com.zalrazo.data.source.QuakesRepository;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.managers.LocationManager;
import com.zalrazo.managers.PermissionManager;
import com.zalrazo.managers.ServiceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;
import com.zalrazo.ui.common.LocationFlow;

import rx.Subscription;

class QuakeDetailsPresenter implements AbsPresenter, QuakeDetailsContract.ViewActionsListener {

    /**
     * Magnitude written into alerts created from this screen, whatever the quake's own magnitude
     * is.
     */
    private static final int DEFAULT_ALERT_MAGNITUDE = 4;

    final QuakeDetailsContract.View view;
    /**
     * Starts as the quake from the view's extras and is replaced by the server copy in
     * onMapLoaded, so later actions use the reloaded data.
     */
    protected Quake quake;
    /**
     * Read from preferences once per start; its coordinates are the reference point for the
     * distance shown in displayQuakeInfo.
     */
    protected Sensor sensor;
    Subscription quakeLoadingSubscription;
    /**
     * Reassigned on each add or remove click, so stopPresenting can only unsubscribe the most
     * recent bookmark operation.
     */
    Subscription bookmarkedQuakesSubscription;
    final Preferences preferences;

    private final QuakesDataSource quakesDataSource;
    private final BookmarkedQuakesDataSource bookmarkedQuakesDataSource;
    private final Navigator navigator;
    private final Analytics analytics;
    final ServiceManager serviceManager;
    private final LocationFlow locationFlow;

    QuakeDetailsPresenter(QuakeDetailsContract.View view,
                          QuakesRepository quakesDataSource,
                          BookmarkedQuakesRepository bookmarkedQuakesDataSource,
                          Navigator navigator,
                          Preferences preferences,
                          Analytics analytics,
                          PermissionManager permissionManager,
                          LocationManager locationManager,
                          DeviceManager deviceManager,
                          ServiceManager serviceManager) {
        this.view = view;
        this.quakesDataSource = quakesDataSource;
        this.bookmarkedQuakesDataSource = bookmarkedQuakesDataSource;
        this.navigator = navigator;
        this.preferences = preferences;
        this.analytics = analytics;
        this.serviceManager = serviceManager;

        // The permission, location and device managers are used only through this flow and are not
        // kept as fields.
        locationFlow = new LocationFlow(deviceManager, permissionManager, locationManager);
    }

    @Override
    public void startPresenting() {
        analytics.logContentView(Analytics.SCREEN_QUAKE_DETAILS);

        quake = view.getQuakeFromExtras();
        sensor = preferences.getSensor();

        // Both values are dereferenced by displayQuakeInfo and by the later actions, so the screen
        // is shown only when both exist.
        if (quake != null & sensor != null) {
            displayQuakeInfo(quake, sensor);

            view.setActionsListener(this);
            // The map callback is what starts the optional server reload, so place data may arrive
            // after the first render.
            view.loadMap(this::onMapLoaded);
            initBookmark();
        } else {
            navigator.exitFromCurrentScreen();
        }
    }

    @Override
    public void stopPresenting() {
        locationFlow.destroy();
        RxUtils.unsubscribe(quakeLoadingSubscription);
        RxUtils.unsubscribe(bookmarkedQuakesSubscription);
    }

    @Override
    public void onBackClicked() {
        navigator.exitFromCurrentScreen();
    }

    @Override
    public void onShareClicked() {
        analytics.logCustom(Analytics.CUSTOM_QUAKE_SHARED);
        view.showShareDialog();
    }

    @Override
    public void onAddAlertClicked() {
        analytics.logCustom(Analytics.CUSTOM_ALERT_FROM_QUAKE);
        // Builds an enabled alert centred on the quake, labelled with its place text in the user's
        // distance units, and passes it to the edit screen.
        Alert alert = Alert.newInstance();
        alert.setIsOn(true);
        alert.setLatitude(quake.getLatitude());
        alert.setLongitude(quake.getLongitude());
        alert.setAddress(quake.getPlace(preferences.getSettings().getDistanceUnits()));
        alert.setMagnitude(DEFAULT_ALERT_MAGNITUDE);

        navigator.openEditAlertScreen(alert);
    }

    @Override
    public void onAddSimulatorClicked() {
        analytics.logCustom(Analytics.CUSTOM_SIMULATOR_FROM_QUAKE);
        // Copies the quake's magnitude, coordinates and place text into a new simulator and passes
        // it to the edit screen.
        Simulator simulator = Simulator.newInstance();
        simulator.setMagnitude(quake.getMagnitude());
        simulator.setQuakeLat(quake.getLatitude());
        simulator.setQuakeLng(quake.getLongitude());
        simulator.setQuakeLocation(quake.getPlace(preferences.getSettings().getDistanceUnits()));

        navigator.openEditSimulatorScreen(simulator);
    }

    @Override
    public void onShareTextClicked() {
        navigator.shareQuake(quake, preferences.getSettings().getDistanceUnits());
    }

    @Override
    public void onShareImageClicked() {
        // The screenshot work runs on the IO scheduler and its result is delivered on the main
        // thread to the share action; any failure shows an error message and is logged.
        view.takeScreenshot()
            .observeOn(RxUtils.schedulerMainThread())
            .subscribeOn(RxUtils.schedulerIO())
            .subscribe(navigator::shareImage, e -> {
                view.showTakingScreenshotError();
                RxUtils.logError(e);
            });
    }

    @Override
    public void onAddBookmarkClicked() {
        // On success the toolbar action switches to "remove", so the next click takes the delete
        // path below.
        bookmarkedQuakesSubscription = bookmarkedQuakesDataSource.saveQuakeToDatabase(new BookmarkedQuake(quake))
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(v -> {
                    view.showAddedBookmarkSuccess();
                    view.showRemoveBookmarkAction();
                }, e -> {
                    view.showAddedBookmarkError();
                    RxUtils.logError(e);
                });
    }

    @Override
    public void onRemoveBookmarkClicked() {
        // Deletes by quake id; on success the action switches back to "add".
        bookmarkedQuakesSubscription = bookmarkedQuakesDataSource.deleteQuakeFromDatabase(quake.getId())
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(v -> {
                    view.showRemovedBookmarkSuccess();
                    view.showAddBookmarkAction();
                }, e -> {
                    view.showRemovedBookmarkError();
                    RxUtils.logError(e);
                });
    }

    @Override
    public void onDistanceNotAvailableClicked() {
        // Asks the location flow for the device position; when it starts, a loading dialog appears
        // and the location sending service is started.
        locationFlow.findCurrentLocation(new LocationFlow.CallbackAdapter() {
            @Override
            public void onLocationLoadingStarted() {
                view.showLocationLoadingDialog();
                serviceManager.startSendLocationService();
            }

            @Override
            public void onLocationLoadingFinished(PlaceData data) {
                // Here the distance is measured from the device's current position instead of the
                // sensor's stored coordinates used in displayQuakeInfo.
                view.showDistance(
                        data.getLatitude(),
                        data.getLongitude(),
                        quake.getLatitude(),
                        quake.getLongitude(),
                        preferences.getSettings()
                );
                view.hideLocationLoadingDialog();
            }

            @Override
            public void onError() {
                // The dialog is hidden on both the finished and the error paths so it never stays
                // open.
                view.hideLocationLoadingDialog();
                view.showLocationLoadingError();
            }
        });
    }

    void onMapLoaded() {
        // A quake without a place is refetched by id; the pin is shown only after the reload, and
        // on failure only the progress bar is hidden, so no pin is drawn.
        if (quake.getPlace() == null) {
            view.showLinearProgress();
            // Each fetched quake is also written to the database through its own subscription in
            // doOnNext, before the result is handed to the main thread.
            quakeLoadingSubscription = quakesDataSource.loadQuakeFromServerById(quake.getId())
                    .doOnNext(quake -> quakesDataSource.saveQuakeToDatabase(quake).subscribe())
                    .subscribeOn(RxUtils.schedulerIO())
                    .observeOn(RxUtils.schedulerMainThread())
                    .subscribe(quake -> {
                        // The lambda parameter shadows the field; this line replaces the field
                        // with the server copy that the next two calls read.
                        this.quake = quake;

                        view.hideLinearProgress();
                        view.showPlaceOnMap(this.quake.getLatitude(), this.quake.getLongitude(), this.quake.getMagnitude());
                        displayQuakeInfo(this.quake, QuakeDetailsPresenter.this.sensor);
                    }, e -> {
                        view.hideLinearProgress();
                        RxUtils.logError(e);
                    });
        } else {
            view.showPlaceOnMap(quake.getLatitude(), quake.getLongitude(), quake.getMagnitude());
        }
    }

    void displayQuakeInfo(Quake quake, Sensor sensor) {
        // The title uses the place formatted with the user's distance units, and depth and
        // distance are rendered with the current settings.
        view.setScreenTitle(quake.getPlace(this.preferences.getSettings().getDistanceUnits()));
        view.showMagnitude(quake.getMagnitude());
        view.showTime(quake.getTime());
        view.showDepth(quake.getDepth(), preferences.getSettings());
        view.showLocation(quake.getLatitude(), quake.getLongitude());
        // Distance is measured from the sensor's latitude and longitude to the quake's epicentre.
        view.showDistance(sensor.getLat(), sensor.getLng(), quake.getLatitude(), quake.getLongitude(), preferences.getSettings());
    }

    void initBookmark() {
        // Decides which of the two bookmark actions to show first; this subscription is not
        // stored, so stopPresenting does not cancel it.
        bookmarkedQuakesDataSource.quakeIsBookmarked(new BookmarkedQuake(quake))
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(b -> {
                    if (b) {
                        view.showRemoveBookmarkAction();
                    } else {
                        view.showAddBookmarkAction();
                    }
                }, RxUtils.logErrorAction());
    }

}
