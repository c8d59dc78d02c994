/*
 * Identifies each page the main screen can put in its content container, and maps it to the
 * matching drawer menu item.
 */
package com.zalrazo.ui.main;

import com.zalrazo.R;

public enum NavigationViewId {
    ALERT_VIEW, RECENT_LIST_VIEW, RECENT_MAP_VIEW, BOOKMARKED_QUAKES, SIMULATOR_VIEW,
    SENSOR_VIEW, NOTIFICATION_FEED_VIEW, SENSOR_MAP;

    public int toMenuItemId() {
        // Every constant has its own case, so the fallback to the alerts item is reached only by a
        // constant added without a case.
        switch (this) {
            case ALERT_VIEW:
                return R.id.alertsView;
            case RECENT_MAP_VIEW:
                return R.id.recentMapView;
            case RECENT_LIST_VIEW:
                return R.id.recentListView;
            case SENSOR_VIEW:
                return R.id.sensorView;
            case SENSOR_MAP:
                return R.id.sensorMapView;
            case BOOKMARKED_QUAKES:
                return R.id.bookmarkedQuakes;
            case NOTIFICATION_FEED_VIEW:
                return R.id.notificationFeedView;
            case SIMULATOR_VIEW:
                return R.id.simulatorView;
            default:
                return R.id.alertsView;
        }
    }
}
