/*
 * Keeps the notification feed view in step with the local database and refreshes it from the
 * server. On start it listens for database changes, shows the stored list, and fetches from the
 * server when the last successful fetch is more than 15 minutes old and the network is available.
 * Server results are not handed to the view; they are written to the database, and the success
 * handler only records the time and hides the spinner. Every subscription, except the database
 * write, goes into one composite that stopPresenting unsubscribes.
 */
package com.zalrazo.ui.notificationfeed;

import com.zalrazo.data.source.NotificationsDataSource;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class NotificationFeedPresenter implements AbsPresenter, NotificationFeedContract.ViewActionsListener {

    /**
     * Minutes, compared with a strict greater-than after toMinutes truncates, so 15 min 59 s is
     * not enough and 16 min is.
     */
    static final int MIN_NOTIFICATION_FEED_UPDATE_TIME = 15;
    private final NotificationFeedContract.View view;
    private final NotificationsDataSource dataSource;
    private final Preferences preferences;
    private final DeviceManager deviceManager;
    /**
     * Once unsubscribed, an RxJava CompositeSubscription unsubscribes anything added later, so
     * this presenter cannot be restarted after stopPresenting.
     */
    final CompositeSubscription compositeSubscription;

    public NotificationFeedPresenter(final NotificationFeedContract.View view,
                                     final NotificationsDataSource dataSource,
                                     final Preferences preferences,
                                     final DeviceManager deviceManager) {
        this.view = view;
        this.dataSource = dataSource;
        this.preferences = preferences;
        this.deviceManager = deviceManager;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void startPresenting() {
        view.setActionsListener(this);
        // Listening starts before the first read and before any server fetch that may write to the
        // database.
        subscribeOnDatabaseChanges();
        loadNotificationFeedFromDatabase();
        if (needUpdateFromServer()) {
            loadNotificationFeedFromServer();
        }
    }

    @Override
    public void stopPresenting() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void onPullToRefresh() {
        refreshNotificationFeed();
    }

    @Override
    public void onRefreshClicked() {
        refreshNotificationFeed();
    }

    void subscribeOnDatabaseChanges() {
        // Each change signal reloads the whole list from the database; the signal's value is
        // ignored.
        final Subscription subscribeOnDatabaseChanges = dataSource
                .subscribeChanges()
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(aVoid -> loadNotificationFeedFromDatabase(), RxUtils.logErrorAction());
        compositeSubscription.add(subscribeOnDatabaseChanges);
    }

    void loadNotificationFeedFromDatabase() {
        // Added to the composite, so stopPresenting cancels this load.
        final Subscription subscription = dataSource
                .loadNotificationFeedFromDatabase()
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(notificationList -> {
                    view.setNotificationList(notificationList);
                    // The empty view is decided on each loaded list, so it hides again once rows
                    // arrive.
                    if (notificationList.isEmpty()) {
                        view.showEmptyView();
                    } else {
                        view.hideEmptyView();
                    }
                }, RxUtils.logErrorAction());
        compositeSubscription.add(subscription);
    }

    void loadNotificationFeedFromServer() {
        // The spinner is shown before the fetch; both the success and the error handler hide it.
        view.showPullToRefresh();
        final Subscription subscription = dataSource
                .getLastNotification()
                .flatMap(lastNotification -> {
                    // The newest stored notification's date is sent as the starting point; with
                    // nothing stored, 0 is sent.
                    final long lastDate;
                    if (lastNotification != null) {
                        lastDate = lastNotification.getDate();
                    } else {
                        lastDate = 0;
                    }
                    return dataSource.loadNotificationFeedFromServer(preferences.getMeta(), lastDate);
                })
                .doOnNext(notificationList -> dataSource.updateNotificationFeed(notificationList).subscribe())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribeOn(RxUtils.schedulerIO())
                .subscribe(notificationList -> {
                    // Only a success records the time, so after a failure the next start fetches
                    // again if online.
                    preferences.setNotificationFeedLastUpdateTime(System.currentTimeMillis());
                    view.hidePullToRefresh();
                }, throwable -> {
                    RxUtils.logError(throwable);
                    view.hidePullToRefresh();
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Offline, the stored list is reloaded and a spinner started by a pull gesture is stopped
     * before the error toast.
     */
    void refreshNotificationFeed() {
        if (deviceManager.isNetworkAvailable()) {
            loadNotificationFeedFromServer();
        } else {
            loadNotificationFeedFromDatabase();
            view.hidePullToRefresh();
            view.showNoInternetError();
        }
    }

    boolean needUpdateFromServer() {
        // Example: a last update 20 minutes ago gives 20 > 15, so a fetch runs if the network is
        // available; the network is only checked when the time test passes.
        final long diffTime = System.currentTimeMillis() - preferences.getNotificationFeedLastUpdateTime();
        return TimeUnit.MILLISECONDS.toMinutes(diffTime) > MIN_NOTIFICATION_FEED_UPDATE_TIME && deviceManager.isNetworkAvailable();
    }
}
