/*
 * Splits the main screen in two: View is implemented by the activity and only renders what it is
 * told, while ViewActionsListener is implemented by the presenter and receives the user's taps.
 */
package com.zalrazo.ui.main;

import androidx.annotation.NonNull;

public interface MainContract {

    /**
     * Drawer entries map one to one onto these callbacks, except
     * onShowLocationPermissionDialogClicked, which comes from the explanation dialog's confirm
     * button.
     */
    interface ViewActionsListener {
        void onAlertsClicked();

        void onRecentListClicked();

        void onRecentMapClicked();

        void onBookmarkedQuakesClicked();

        void onSensorClicked();

        void onSimulatorClicked();

        void onNotificationFeedClicked();

        void onSensorMapClicked();

        void onSupportDevelopmentClicked();

        void onSettingsClicked();

        void onFeedbackClicked();

        void onAboutClicked();

        void onDebugClicked();

        void onShowLocationPermissionDialogClicked();
    }

    interface View {

        void initView();

        void setActionsListener(@NonNull ViewActionsListener listener);

        /**
         * Rebuilds the whole screen; the presenter calls it after a theme change.
         */
        void reload();

        void showSensorView();

        void showSensorMapView();

        void showSimulatorView();

        void showNotificationFeedView();

        void showAlertView();

        void showRecentListView();

        void showRecentMapView();

        void showBookmarkedQuakesView();

        void showLocationPermissionExplanationDialog();

        void showRateDialog();

        void showWhatsNewDialog();

        void setNavigationItemChecked(@NonNull NavigationViewId id);
    }
}
