/*
 * Lists every screen change and outside action presenters can request, so they depend on this
 * contract rather than on Android activities. AndroidNavigator fulfils it by starting intents from
 * one activity.
 */
package com.zalrazo.navigator;

import android.net.Uri;

import com.zalrazo.data.Alert;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Simulator;
import com.zalrazo.evenbus.events.PlacePickerEvent;

import rx.Observable;

public interface Navigator {
    void exitFromCurrentScreen();

    void openAboutScreen();

    void openDebugScreen();

    void openSettingsScreen();

    void openRegistrationScreen();

    void intentWebBrowser(String url);

    /**
     * The picked file arrives later as an activity result under requestCode, not as a return
     * value.
     */
    void intentFileSearch(int requestCode);

    void openFeedbackScreen();

    void openPlayStoreScreen();

    void shareQuake(Quake quake, DistanceUnits distanceUnits);

    void shareImage(Uri imageUri);

    void shareVideo(Uri videoUri);

    void shareSimulator();

    void shareSensorMap();

    void openListFilterScreen();

    void openMapFilterScreen();

    void openVideoScreen(String videoUrl, String videoTitle);

    /**
     * The only method that returns a value; the picked place comes back through this observable.
     */
    Observable<PlacePickerEvent> openPlacePicker(int requestCode);

    void openSupportDevelopmentScreen();

    void openMainScreen();

    void openWarningScreen(Quake simulation);

    void openQuakeDetailsScreen(Quake quake);

    void openHistoricalQuakesScreen(double latitude, double longitude);

    void openNewAlertScreen();

    void openEditAlertScreen(Alert alert);

    void openAroundMeAlertScreen();

    void openGlobalAlertScreen();

    void openNewSimulatorScreen();

    void openEditSimulatorScreen(Simulator simulator);

    void openFaqScreen();
}
