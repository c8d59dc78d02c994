package com.zalrazo.ui.quakes.details;

import android.net.Uri;

import com.zalrazo.data.Quake;
import com.zalrazo.data.Settings;

import rx.Observable;

/**
 * Passive-view contract for one quake's details screen: the View renders and reports user actions
 * to its ViewActionsListener, and the presenter decides.
 */
public class QuakeDetailsContract {

    /**
     * getQuakeFromExtras returns null when the intent carries no quake.
     */
    interface View {

        Quake getQuakeFromExtras();
        void setActionsListener(ViewActionsListener listener);
        /**
         * The callback fires once the map has finished loading, not merely when it is created.
         */
        void loadMap(OnMapLoadedCallback callback);

        void setScreenTitle(String title);
        void showMagnitude(float magnitude);
        void showTime(long time);
        /**
         * A null depth leaves the depth field empty.
         */
        void showDepth(Double depth, Settings settings);
        void showLocation(Double lat, Double lng);
        /**
         * A null coordinate on either side shows "distance not available", which asks for the
         * location when clicked.
         */
        void showDistance(Double lat, Double lng, Double quakeLat, Double quakeLng, Settings settings);
        void showPlaceOnMap(Double lat, Double lng, float magnitude);

        void showLinearProgress();
        void hideLinearProgress();

        void showShareDialog();
        Observable<Uri> takeScreenshot();
        void showTakingScreenshotError();

        void showAddBookmarkAction();
        void showRemoveBookmarkAction();
        void showAddedBookmarkSuccess();
        void showAddedBookmarkError();
        void showRemovedBookmarkSuccess();
        void showRemovedBookmarkError();

        void showLocationLoadingDialog();
        /**
         * May be called when no loading dialog is showing.
         */
        void hideLocationLoadingDialog();
        void showLocationLoadingError();
    }

    /**
     * Calls from the View for each user action; onDistanceNotAvailableClicked comes from the
     * "distance not available" text.
     */
    interface ViewActionsListener {

        void onBackClicked();
        void onShareClicked();
        void onShareTextClicked();
        void onShareImageClicked();
        void onAddAlertClicked();
        void onAddSimulatorClicked();
        void onAddBookmarkClicked();
        void onRemoveBookmarkClicked();
        void onDistanceNotAvailableClicked();
    }

    /**
     * Called once the map has loaded; the quake is placed on the map only after this.
     */
    interface OnMapLoadedCallback {

        void onMapLoaded();

    }
}
