/*
 * Declares the contract between the simulator screen and its presenter. View lists what the
 * presenter can make the screen show or do, ViewActionsListener lists the user and simulation
 * events the screen reports back, and OnMapLoadedCallback signals that the map is ready. The
 * presenter registers itself through setActionsListener and then asks for loadMap. While an
 * animation runs, the screen reports progress through onSimulationUpdate and onSimulationFinished.
 */
package com.zalrazo.ui.simulator;

import android.net.Uri;

import com.zalrazo.data.MagnitudeFilter;
import com.zalrazo.data.Simulator;
import com.zalrazo.ui.simulator.historical.QuakeType;

import rx.Observable;

public class SimulatorContract {

    /**
     * Screen side of the contract; every call comes from the presenter, which needs the map loaded
     * before it draws markers or circles.
     */
    interface View {

        Simulator getSimulatorFromExtras();
        void loadMap(OnMapLoadedCallback callback);
        void setActionsListener(ViewActionsListener listener);

        void showQuakeLocation(String location);
        void showUserLocation(String location);

        void showDistance(double distance);
        void showFeelText(long quakeRunningTimeMillis, double userAcceleration);
        void showMagnitude(float magnitude);
        void drawQuakeCircleOnMap(float magnitude, double maxRadius);

        void showNoInternetError();
        void showEmptyUserLocationError();
        void showEmptyQuakeLocationError();
        void showUserLocationMarker(final double userLocationLat, final double userLocationLng);
        void showQuakeLocationMarker(final double quakeLocationLat, final double quakeLocationLng);

        void showShareDialog();
        void showMagnitudeDialog();
        void showQuakeTypeDialog();
        void showDeleteAction();

        void showSavingSimulatorDialog();
        void hideProgressDialog();
        void showLocationLoadingDialog();
        void showLocationLoadingError();
        void showSimulatorNotSavedToast();
        void showSimulatorNotDeletedToast();
        void showGpsIsNotAvailableToast();
        void showTakingScreenshotError();
        void showVideoRecordingError();
        void setSimulateButtonEnable(boolean enable);

        /**
         * The radius is in kilometres and the speed in km per second; the screen animates the wave
         * outwards and reports each radius back through onSimulationUpdate.
         */
        void startSimulation(double maxRadiusKM, double quakeSpeedKmPerSec);
        void stopSimulation();
        void showStopButton();
        void showSimulateButton();

        void hideShareButton();
        void showShareButton();

        void showStopRecordingButton();
        void hideStopRecordingButton();
        void startVideoRecording();
        /**
         * The returned Uri is passed straight on for sharing the recorded video.
         */
        Uri stopVideoRecording();
        void stopRecordingIfNeed();

        /**
         * Emits the screenshot Uri; the presenter subscribes on the IO scheduler and shares the
         * result on the main thread.
         */
        Observable<Uri> takeScreenshot();

    }

    interface ViewActionsListener {

        void onSimulateClicked();
        /**
         * The wave radius is in kilometres, the same unit as the simulator's stored distance it is
         * compared against.
         */
        void onSimulationUpdate(double waveRadius);
        void onSimulationFinished();
        void onDoneClicked();
        void onDeleteClicked();
        void onBackClicked();
        void onShareClicked();
        void onUseCurrentLocationClicked();
        void onUserLocationClicked();
        void onQuakeLocationClicked();
        void onQuakeTypeSelected(QuakeType quakeType);
        void onMagnitudeClicked();
        void onMagnitudeItemSelected(MagnitudeFilter selectedItem);
        void onShareTextClicked();
        void onShareImageClicked();
        void onShareVideoClicked();
        void onStopVideoClicked();
        void onVideoRecordingError();

    }

    /**
     * Called once the map can take markers; only after this does the presenter enable the Simulate
     * button.
     */
    interface OnMapLoadedCallback {

        void onMapLoaded();

    }

}
