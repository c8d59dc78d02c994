/*
 * Defines what the notification feed presenter may ask of its view, namely showing the list,
 * toggling the refresh spinner and empty view and reporting no network, and the two refresh
 * actions the view sends back.
 */
package com.zalrazo.ui.notificationfeed;

import com.zalrazo.data.Notification;

import java.util.List;

public class NotificationFeedContract {

    interface View {
        void setActionsListener(final ViewActionsListener actionsListener);

        void setNotificationList(final List<Notification> notificationList);

        void showPullToRefresh();

        void hidePullToRefresh();

        void showEmptyView();

        void hideEmptyView();

        void showNoInternetError();
    }

    interface ViewActionsListener {
        void onPullToRefresh();

        void onRefreshClicked();
    }
}
