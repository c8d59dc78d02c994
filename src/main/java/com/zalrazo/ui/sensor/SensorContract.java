/*
 * Defines the two-way contract between the sensor screen and its presenter. View lists what the
 * presenter can ask of the screen: service binding, sample, peak and trigger plotting, zoom button
 * state, graph range and dialogs. ViewActionsListener lists the user actions the screen reports
 * back once a listener is passed to setActionListener.
 */
package com.zalrazo.ui.sensor;

public interface SensorContract {

    interface View {

        void bindToQuakeDetectionService();

        void unbindFromQuakeDetectionService();

        void addSensorSample(float magnitude);

        void addSensorPeakSample(float magnitude);

        void addSensorPeakSampleSlow(float magnitude);

        void addDetectedTrigger(long datetime, float magnitude);

        void updateSensorModeState(boolean isOn);

        void setEnabledZoomIn(boolean isEnabled);

        void setEnabledZoomOut(boolean isEnabled);

        /**
         * Queried so that the presenter re-enables a zoom button only while it is disabled.
         */
        boolean isZoomOutEnabled();

        boolean isZoomInEnabled();

        void setGraphMaxValue(float graphMaxValue);

        void setActionListener(ViewActionsListener viewActionListener);

        void bindToSensorModeService();

        void unbindFromSensorModeService();

        void showLocationAvailabilityDialog();

        void openLocationSettingsScreen();

        void showSensorExplanationDialog();
    }

    interface ViewActionsListener {

        void onLocationAvailabilityDialogOkClicked();

        void onLocationAvailabilityDialogDisableClicked();

        void onZoomInClicked();

        void onZoomOutClicked();

        void onStatusClicked();
    }
}
