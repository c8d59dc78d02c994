/*
 * Mirrors a server notification feed into a greenDAO table. Server fetches go through ApiManager
 * and Converter and write nothing locally. updateNotificationFeed stores a list and raises a
 * "NOTIFICATION" event on this instance's DatabaseObserver, which subscribeChanges exposes. Feed
 * reads order by Date, newest first, and getLastNotification picks a row holding the newest Date.
 */
package com.zalrazo.data.source;

import android.database.Cursor;

import com.zalrazo.data.Meta;
import com.zalrazo.data.Notification;
import com.zalrazo.database.NotificationDao;
import com.zalrazo.logger.Logger;
import com.zalrazo.network.ApiManager;
import com.zalrazo.utils.Converter;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import rx.Observable;

public class NotificationsRepository implements NotificationsDataSource {

    private final ApiManager apiManager;
    private final NotificationDao notificationDao;
    private final DatabaseObserver databaseObserver;

    public NotificationsRepository(ApiManager apiManager, NotificationDao notificationDao, Logger logger) {
        this.apiManager = apiManager;
        this.notificationDao = notificationDao;
        this.databaseObserver = new DatabaseObserver(logger);
    }

    @Override
    public Observable<Object> subscribeChanges() {
        QueryBuilder<Notification> queryBuilder = notificationDao.queryBuilder();
        Cursor cursor = queryBuilder.buildCursor().query();
        return databaseObserver.subscribe("NOTIFICATION", cursor);
    }

    @Override
    public Observable<List<Notification>> loadNotificationFeedFromServer(Meta metaInformation,
                                                                         long sinceId) {
        // sinceId is passed through unchanged, and the converted list is not saved until it is
        // given to updateNotificationFeed.
        return apiManager.getNotificationFeed(metaInformation, sinceId)
                .map(Converter::toNotificationList);
    }

    @Override
    public Observable<List<Notification>> loadNotificationFeedFromDatabase() {
        // The query runs at subscription time, so each subscriber sees the table as it is at that
        // moment.
        return Observable.fromCallable(() -> notificationDao.queryBuilder()
                .orderDesc(NotificationDao.Properties.Date)
                .list());
    }

    @Override
    public Observable<List<Notification>> updateNotificationFeed(List<Notification> notifications) {
        return Observable.fromCallable(() -> {
            // An empty list writes nothing and raises no event, so change subscribers are not
            // woken for empty fetches; the list is still emitted.
            if (notifications.isEmpty() == false) {
                notificationDao.insertOrReplaceInTx(notifications);
                databaseObserver.notifyDatabaseChanged("NOTIFICATION");
            }
            return notifications;
        });
    }

    @Override
    public Observable<Notification> getLastNotification() {
        return Observable.fromCallable(() -> {
            // Selects one row whose Date equals the table maximum; with an empty table it yields
            // null.
            String query = String.format("%s = (SELECT MAX(%s) FROM %s)",
                    NotificationDao.Properties.Date.columnName,
                    NotificationDao.Properties.Date.columnName,
                    "NOTIFICATION");

            // When several rows share the maximum Date, limit(1) keeps unique() from failing and
            // returns one of them; no ordering decides which one.
            return notificationDao.queryBuilder()
                    .where(new WhereCondition.StringCondition(query))
                    .limit(1)
                    .unique();
        });
    }
}
