/*
 * Declares notification feed access: a server fetch that takes a sinceId, reading and saving the
 * stored feed, finding the newest stored entry, and a change stream.
 */
package com.zalrazo.data.source;

import com.zalrazo.data.Meta;
import com.zalrazo.data.Notification;

import java.util.List;

import rx.Observable;

public interface NotificationsDataSource {

    Observable<Object> subscribeChanges();

    Observable<List<Notification>> loadNotificationFeedFromServer(
            Meta metaInformation, long sinceId);
    Observable<List<Notification>> loadNotificationFeedFromDatabase();
    Observable<List<Notification>> updateNotificationFeed(List<Notification> notifications);
    Observable<Notification> getLastNotification();
}
