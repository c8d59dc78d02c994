/*
 * Presents the quake list, using the local database as the source of displayed rows.
 * startPresenting reads the saved filter, subscribes to filter, settings and database change
 * streams, loads the list from the database and may refresh it from the server. Every subscription
 * goes into one CompositeSubscription, which stopPresenting unsubscribes all at once. Server
 * refreshes fall back to a database load when they return nothing or fail, and an empty near-me
 * result can offer the near-me info dialog.
 */
package com.zalrazo.ui.quakes.list;

import com.zalrazo.Analytics;
import com.zalrazo.data.Quake;
import com.zalrazo.data.QuakeFilter;
import com.zalrazo.data.RegionFilter;
import com.zalrazo.data.SortFilter;
import com.zalrazo.data.source.QuakesDataSource;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.events.FilterUpdatedEvent;
import com.zalrazo.evenbus.events.SettingsUpdatedEvent;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.quakes.AbsQuakePresenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class QuakeListPresenter extends AbsQuakePresenter implements QuakeListContract.ViewActionsListener {

    final QuakeListContract.View view;
    final Navigator navigator;
    final AndroidEventBus eventBus;
    final Analytics analytics;
    /**
     * Holds every subscription this presenter creates, including each database load, until
     * stopPresenting.
     */
    protected CompositeSubscription compositeSubscription;
    /**
     * Snapshot of the filter currently applied; subscribeFilterChanges compares it with the newly
     * saved filter before replacing it.
     */
    protected QuakeFilter filter;

    public QuakeListPresenter(QuakeListContract.View view,
                              QuakesDataSource quakesDataSource,
                              DeviceManager deviceManager,
                              Preferences preferences,
                              Navigator navigator,
                              AndroidEventBus eventBus,
                              Analytics analytics) {
        super(quakesDataSource, deviceManager, preferences);

        this.view = view;
        this.navigator = navigator;
        this.eventBus = eventBus;
        this.analytics = analytics;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void startPresenting() {
        analytics.logContentView(Analytics.SCREEN_QUAKE_LIST);

        view.setListener(this);

        // The filter must be set before the subscriptions and the first database load, because
        // loadQuakesFromDatabase reads this field.
        filter = preferences.getQuakeFilter();
        subscribeFilterChanges();
        subscribeSettingsChanges();
        subscribeQuakeDatabaseChanges();

        loadQuakesFromDatabase();
        if (needUpdateFromServer()) {
            updateQuakesFromServer();
        }
    }

    @Override
    public void stopPresenting() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void onPullToRefresh() {
        onRefreshClicked();
    }

    @Override
    public void onQuakeClicked(Quake quake) {
        navigator.openQuakeDetailsScreen(quake);
    }

    @Override
    public void onRefreshClicked() {
        analytics.logCustom(Analytics.CUSTOM_QUAKE_LIST_REFRESHED);

        // Without a network, the list is still reloaded from the database and the indicators are
        // hidden so a pull-to-refresh spinner does not keep turning.
        if (deviceManager.isNetworkAvailable()) {
            updateQuakesFromServer();
        } else {
            loadQuakesFromDatabase();
            hideLoadingIndicators();
            view.showNoInternetError();
        }
    }

    @Override
    public void onMapClicked() {
        view.showMapView();
    }

    @Override
    public void onFilterClicked() {
        navigator.openListFilterScreen();
    }

    protected void subscribeQuakeDatabaseChanges() {
        // Reloads the list, with the current filter, whenever the quakes data source reports a
        // change.
        Subscription subscription = quakesDataSource.subscribeChanges()
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(o -> loadQuakesFromDatabase(), RxUtils.logErrorAction());

        compositeSubscription.add(subscription);
    }

    protected void subscribeSettingsChanges() {
        // Settings changes reload the list so rows are rebuilt with the new settings.
        Subscription subscription = eventBus.observe(SettingsUpdatedEvent.class)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> loadQuakesFromDatabase(), RxUtils.logErrorAction());

        compositeSubscription.add(subscription);
    }

    protected void subscribeFilterChanges() {
        Subscription subscription = eventBus.observe(FilterUpdatedEvent.class)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> {
                    QuakeFilter quakeFilter = preferences.getQuakeFilter();

                    // Both periods are read before the field is replaced, so the old value is
                    // still available for the comparison below.
                    long newPeriod = quakeFilter.getPeriodFilter().getValue();
                    long oldPeriod = filter.getPeriodFilter().getValue();

                    // Updated before loadQuakesFromDatabase, which queries with the field's
                    // filter.
                    filter = quakeFilter;

                    loadQuakesFromDatabase();

                    // Only a longer period triggers a server fetch; a shorter or equal one is
                    // served from the database. For example, an old value of 100 and a new value
                    // of 200 fetch, while 200 to 100 does not.
                    if (newPeriod > oldPeriod) {
                        if (deviceManager.isNetworkAvailable()) {
                            updateQuakesFromServer();
                        } else {
                            view.showNoInternetError();
                        }
                    }
                });

        compositeSubscription.add(subscription);
    }

    protected void loadQuakesFromDatabase() {
        RegionFilter regionFilter = filter.getRegionFilter();
        SortFilter sortFilter = filter.getSortFilter();
        // Converts the filter's near-me index into a radius in kilometres using the nearMeRadius
        // from the base presenter.
        int kmValue = QuakeListPresenter.this.nearMeRadius.getKmValue(filter.getNearMeIndex());
        long period = filter.getPeriodFilter().getValue();
        long currentTimeMillis = System.currentTimeMillis();
        float magnitude = filter.getMagnitudeFilter().getValue();
        Double lat = preferences.getSensor().getLat();
        Double lng = preferences.getSensor().getLng();

        // The time bound is now minus the period, so only quakes newer than that are returned,
        // along with the region, sort, sensor position, radius and minimum magnitude.
        Subscription subscription = quakesDataSource.loadQuakesFromDatabase(
                regionFilter, sortFilter, lat, lng, kmValue, currentTimeMillis - period, magnitude
        )
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(list -> {
                    view.setQuakeList(list);

                    if (list.isEmpty()) {
                        view.showEmptyView();

                        // For an empty near-me result with a radius below 1000 km, the database
                        // size is checked; the dialog appears only if the database holds some
                        // quakes.
                        if (RegionFilter.NEAR_ME.equals(regionFilter) && kmValue < 1000) {
                            showNearMeDialogIfNeed();
                        }
                    } else {
                        view.hideEmptyView();
                    }
                }, RxUtils::logError);

        compositeSubscription.add(subscription);
    }

    protected void updateQuakesFromServer() {
        long period = filter.getPeriodFilter().getValue();

        view.showLinearProgress();

        // The period sent to the server matches the filter's period, so a fetch covers the same
        // time window as the database query.
        Subscription subscription = updateQuakesFromServer(period)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(list -> {
                    // A non-empty result records the update time but does not reload here; the
                    // list is refreshed only through the database change subscription.
                    if (!list.isEmpty()) {
                        preferences.setQuakesLastUpdateTime(System.currentTimeMillis());
                        hideLoadingIndicators();
                    } else {
                        // An empty server result or an error falls back to showing whatever the
                        // database already holds.
                        loadQuakesFromDatabase();
                        hideLoadingIndicators();
                    }
                }, e -> {
                    RxUtils.logError(e);
                    loadQuakesFromDatabase();
                    hideLoadingIndicators();
                });

        compositeSubscription.add(subscription);
    }

    protected void hideLoadingIndicators() {
        view.hideLinearProgress();
        view.hidePullToRefresh();
    }

    private void showNearMeDialogIfNeed() {
        // Added to the composite, so it cannot deliver after stopPresenting.
        Subscription subscription = quakesDataSource.getQuakesDatabaseSize()
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(size -> {
                    if (size > 0) {
                        view.showNearMeInfoDialog();
                    }
                }, RxUtils::logError);
        compositeSubscription.add(subscription);
    }
}
