/*
 * Drives the quake map screen. startPresenting registers as the view's listener and reads the
 * saved filter. onMapReady then restores the camera, subscribes to filter and database changes,
 * loads matching quakes from the database and, when needUpdateFromServer allows, fetches from the
 * server. Both database and filter changes reload markers through loadQuakesFromDatabase, and a
 * non-empty server result only records the update time, leaving the marker redraw to those
 * reloads. Every subscription goes into one CompositeSubscription, which stopPresenting cancels
 * after saving the camera.
 */
package com.zalrazo.ui.quakes.map;

import com.zalrazo.Analytics;
import com.zalrazo.data.MapState;
import com.zalrazo.data.Quake;
import com.zalrazo.data.QuakeFilter;
import com.zalrazo.data.RegionFilter;
import com.zalrazo.data.SortFilter;
import com.zalrazo.data.source.QuakesDataSource;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.events.FilterUpdatedEvent;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.quakes.AbsQuakePresenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class QuakeMapPresenter extends AbsQuakePresenter implements QuakeMapContract.ViewActionsListener {

    final QuakeMapContract.View view;
    final Navigator navigator;
    final DeviceManager deviceManager;
    final Preferences preferences;
    final Analytics analytics;
    final AndroidEventBus eventBus;
    /**
     * Set in startPresenting and replaced on each filter event. loadQuakesFromDatabase and
     * updateQuakesFromServer read it, so startPresenting has to run before either of them.
     */
    protected QuakeFilter filter;
    protected CompositeSubscription compositeSubscription;
    protected boolean googleMapInitialized;

    public QuakeMapPresenter(QuakeMapContract.View view, QuakesDataSource quakesDataSource, Navigator navigator,
                             DeviceManager deviceManager, Preferences preferences, AndroidEventBus eventBus, Analytics analytics) {
        super(quakesDataSource, deviceManager, preferences);
        this.view = view;
        this.navigator = navigator;
        this.deviceManager = deviceManager;
        this.preferences = preferences;
        this.eventBus = eventBus;
        this.analytics = analytics;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void startPresenting() {
        analytics.logContentView(Analytics.SCREEN_QUAKE_MAP);
        view.setActionListener(this);
        filter = preferences.getQuakeFilter();
    }

    @Override
    public void stopPresenting() {
        // Only onMapReady sets the flag, so a screen closed before the map loaded keeps the state
        // saved earlier.
        if (googleMapInitialized) {
            preferences.saveMapState(createMapState());
        }
        compositeSubscription.unsubscribe();
    }

    @Override
    public void onMapReady() {
        googleMapInitialized = true;
        MapState mapState = preferences.getMapState();
        // With no saved state, the view keeps its own initial camera.
        if (mapState != null) {
            view.setMapCameraPosition(mapState.getZoom(), mapState.getLatitude(), mapState.getLongitude());
        }

        subscribeFilterChanges();
        subscribeQuakeDatabaseChanges();

        loadQuakesFromDatabase();

        if (needUpdateFromServer()) {
            updateQuakesFromServer();
        }
    }

    @Override
    public void onInfoWindowClicked(Quake quake) {
        navigator.openQuakeDetailsScreen(quake);
    }

    @Override
    public void onRefreshClicked() {
        analytics.logCustom(Analytics.CUSTOM_QUAKE_MAP_REFRESHED);
        if (deviceManager.isNetworkAvailable()) {
            updateQuakesFromServer();
        } else {
            view.showNoInternetError();
        }
    }

    @Override
    public void onListClicked() {
        view.showListView();
    }

    @Override
    public void onFilterClicked() {
        navigator.openMapFilterScreen();
    }

    protected void subscribeQuakeDatabaseChanges() {
        // Each change notification reloads the whole filtered list on the main thread; the emitted
        // value itself is ignored.
        Subscription dbSubscription = quakesDataSource.subscribeChanges()
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(o -> loadQuakesFromDatabase(), RxUtils.logErrorAction());
        compositeSubscription.add(dbSubscription);
    }

    protected void subscribeFilterChanges() {
        Subscription filterSubscription = eventBus.observe(FilterUpdatedEvent.class)
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> {
                    QuakeFilter newFilter = preferences.getQuakeFilter();
                    // A larger period value reaches further back, because loadQuakesFromDatabase
                    // subtracts it from the current time. Going from one day to seven needs older
                    // quakes that the database may lack, so only a widening asks the server.
                    // Narrowing the period just reloads locally.
                    long newPeriod = newFilter.getPeriodFilter().getValue();
                    long oldPeriod = filter.getPeriodFilter().getValue();
                    // The old period has to be read before filter is replaced; read afterwards,
                    // both values would come from the new filter.
                    filter = newFilter;
                    loadQuakesFromDatabase();
                    if (newPeriod > oldPeriod) {
                        if (deviceManager.isNetworkAvailable()) {
                            updateQuakesFromServer();
                        } else {
                            view.showNoInternetError();
                        }
                    }
                });

        compositeSubscription.add(filterSubscription);
    }

    protected void loadQuakesFromDatabase() {
        RegionFilter regionFilter = filter.getRegionFilter();
        SortFilter sortFilter = filter.getSortFilter();
        float magnitudeFilter = filter.getMagnitudeFilter().getValue();
        int nearMeKm = nearMeRadius.getKmValue(filter.getNearMeIndex());
        long startTimePeriod = filter.getPeriodFilter().getValue();
        // The query window starts at now minus the period, so a period of 3,600,000 ms covers the
        // last hour.
        long currentTime = System.currentTimeMillis();
        Double latitude = preferences.getSensor().getLat();
        Double longitude = preferences.getSensor().getLng();

        Subscription dbSubscription = quakesDataSource
                .loadQuakesFromDatabase(regionFilter, sortFilter, latitude, longitude,
                        nearMeKm, currentTime - startTimePeriod, magnitudeFilter)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(quakes -> {
                    view.showMarkers(quakes);
                    // The near-me hint is considered only for an empty near-me result with a
                    // radius under 1000 km. showNearMeDialogIfNeed then also requires a non-empty
                    // database.
                    if (quakes.isEmpty() && RegionFilter.NEAR_ME.equals(regionFilter) && nearMeKm < 1000) {
                        showNearMeDialogIfNeed();
                    }
                }, RxUtils::logError);

        compositeSubscription.add(dbSubscription);
    }

    protected void updateQuakesFromServer() {
        long startTimePeriod = filter.getPeriodFilter().getValue();
        view.showLinearProgress();
        // Uses the inherited overload that takes the period. The progress bar stays visible until
        // the success or error handler hides it.
        Subscription updateSubscription = updateQuakesFromServer(startTimePeriod)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(
                        quakes -> {
                            // A non-empty result records the update time. An empty result reloads
                            // from the database, and errors do the same, so the map still shows
                            // the stored quakes.
                            if (!quakes.isEmpty()) {
                                preferences.setQuakesLastUpdateTime(System.currentTimeMillis());
                                view.hideLinearProgress();
                            } else {
                                loadQuakesFromDatabase();
                                view.hideLinearProgress();
                            }
                        }, throwable -> {
                            RxUtils.logError(throwable);
                            loadQuakesFromDatabase();
                            view.hideLinearProgress();
                        });

        compositeSubscription.add(updateSubscription);
    }

    /**
     * Reads the current camera from the view. stopPresenting calls this only after onMapReady.
     */
    protected MapState createMapState() {
        MapState mapState = new MapState();
        mapState.setZoom(view.getMapZoom());
        mapState.setLatitude(view.getLatPosition());
        mapState.setLongitude(view.getLngPosition());
        return mapState;
    }

    private void showNearMeDialogIfNeed() {
        // Added to compositeSubscription, so stopPresenting cancels it.
        Subscription sizeSubscription = quakesDataSource.getQuakesDatabaseSize()
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(size -> {
                    // An empty database means nothing is stored yet. So the dialog appears only
                    // when quakes exist but none match the near-me query.
                    if (size > 0) {
                        view.showNearMeInfoDialog();
                    }
                }, RxUtils::logError);
        compositeSubscription.add(sizeSubscription);
    }
}
