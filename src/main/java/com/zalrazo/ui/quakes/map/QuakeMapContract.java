/*
 * Defines the two sides of the quake map screen. The presenter drives View to show markers, move
 * the camera and report the camera position. ViewActionsListener receives map readiness and user
 * taps once the presenter registers through setActionListener.
 */
package com.zalrazo.ui.quakes.map;

import com.zalrazo.data.Quake;

import java.util.List;

public interface QuakeMapContract {
    interface View {

        void showMarkers(List<Quake> quakeList);

        float getMapZoom();

        double getLatPosition();

        double getLngPosition();

        void showListView();

        void setMapCameraPosition(float zoom, double latitude, double longitude);

        void setActionListener(ViewActionsListener listener);

        void showNearMeInfoDialog();

        void showLinearProgress();

        void hideLinearProgress();

        void showNoInternetError();
    }

    interface ViewActionsListener {
        void onMapReady();

        void onInfoWindowClicked(Quake quake);

        void onRefreshClicked();

        void onListClicked();

        void onFilterClicked();
    }
}
