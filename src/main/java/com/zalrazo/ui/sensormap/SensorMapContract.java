/*
 * Defines the two-way contract of the sensor map screen. View lists the display operations a
 * presenter drives, and ViewActionsListener lists the map and location events the view reports
 * back. The view receives its listener through setActionListener and forwards those events to it.
 */
package com.zalrazo.ui.sensormap;

import java.util.List;

public class SensorMapContract {

    interface View {
        void animateCamera(double lat, double lng, int radius);

        void setActionListener(SensorMapContract.ViewActionsListener presenter);

        void updateCells(List<Integer> sensors, int cellsCount);

        void showCellsNumbers();

        void hideCellsNumbers();

        void showLoading();

        void hideLoading();

        void showLocationAddress(String address);

        void removeLocationAddress();

        void showNoInternetError();

        void showSensorLoadFailedToast();

        void showLocationLoadingDialog();

        void hideLocationLoadingDialog();

        void showLocationLoadingError();

        void showTotalNumberOfSensors(int total);

        void showInfoDialog();

        void showShareDialog();
    }

    interface ViewActionsListener {
        void onMapReady();

        void onMapMoved(double lat, double lng);

        void onPickPlaceClicked();

        void onUseCurrentLocationClicked();
    }
}
