/*
 * Drives the settings screen. On start it logs the screen view, loads settings from preferences,
 * fills the unit, sound and theme descriptions, and only then registers itself as the view's
 * action listener. Each user action either opens a dialog or the file picker, writes a preference
 * and refreshes the matching description, or navigates. Distance units are changed on the cached
 * Settings object and the whole object is written back, while the alert sound is stored as a file
 * path with null meaning the default. On stop it posts a SettingsUpdatedEvent on the event bus.
 */
package com.zalrazo.ui.settings;

import com.zalrazo.Analytics;
import com.zalrazo.RequestCode;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.Settings;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.events.SettingsUpdatedEvent;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.ui.abs.AbsPresenter;

import java.io.File;

public class SettingsPresenter implements AbsPresenter, SettingsContract.ViewActionsListener {

   static final int EARTH_RADIUS = 6371;

   static final double PI = 3.14;

   private final SettingsContract.View view;

   private final Navigator navigator;

   private final Preferences preferences;

   private final AndroidEventBus eventBus;

   private final Analytics analytics;

   /**
    * Loaded in startPresenting and edited in place; onDistanceUnitsItemSelected dereferences it,
    * so startPresenting must run first.
    */
   Settings settings;

   public SettingsPresenter(SettingsContract.View view,
                            Navigator navigator,
                            Preferences preferences,
                            AndroidEventBus eventBus,
                            Analytics analytics) {
      this.view = view;
      this.navigator = navigator;
      this.preferences = preferences;
      this.eventBus = eventBus;
      this.analytics = analytics;
   }

   @Override
   public void startPresenting() {
      analytics.logContentView(Analytics.SCREEN_SETTINGS);

      settings = preferences.getSettings();

      showDistanceUnitDescription(settings.getDistanceUnits());
      showAlertSoundDescription();

      if (preferences.isNightModeOn()) {
         view.showDarkThemeDescription();
      } else {
         view.showLightThemeDescription();
      }

      // Registered last, so no view action reaches this presenter before the descriptions reflect
      // the stored settings.
      view.setActionsListener(this);
   }

   @Override
   public void stopPresenting() {
      // Posted on every stop, whether or not any setting changed.
      eventBus.post(new SettingsUpdatedEvent());
   }

   @Override
   public void onBackClicked() {
      navigator.exitFromCurrentScreen();
   }

   @Override
   public void onDisplayWarningAlertClicked() {
      analytics.logCustom(Analytics.CUSTOM_SIMULATE_EW);

      navigator.openWarningScreen(createWarningQuake());
   }

   @Override
   public void onDisplayNotificationAlertClicked() {
      analytics.logCustom(Analytics.CUSTOM_SIMULATE_ALERT);

      view.showNotification(view.createNotificationQuake(), view.createAlert());
   }

   @Override
   public void onDistanceUnitsClicked() {
      view.showDistanceUnitsDialog();
   }

   @Override
   public void onAlertSoundClicked() {
      view.showAlertSoundDialog();
   }

   @Override
   public void onDefaultSoundClicked() {
      // A null path records the default sound; showAlertSoundDescription reads null back as
      // default.
      preferences.setAlertSoundFile(null);
      view.showDefaultAlertSoundDescription();
   }

   @Override
   public void onCustomSoundClicked() {
      // request code checked by the view when the picked file comes back
      navigator.intentFileSearch(RequestCode.SETTINGS_ALERT_SOUND);
   }

   @Override
   public void onCustomSoundSelected(File file) {
      preferences.setAlertSoundFile(file.getPath());
      view.showCustomAlertSoundDescription();
   }

   @Override
   public void onDistanceUnitsItemSelected(DistanceUnits distanceUnits) {
      // Logs the enum constant's name, for example MILES.
      analytics.logCustom(Analytics.CUSTOM_SETTING_CHANGED, Analytics.CUSTOM_SETTING_DU, distanceUnits.name());

      settings.setDistanceUnits(distanceUnits);
      showDistanceUnitDescription(distanceUnits);
      // The whole Settings object is saved, so any other fields loaded at start are written back
      // unchanged.
      preferences.setSettings(settings);
   }

   @Override
   public void onLightThemeClicked() {
      view.showLightThemeDescription();
      view.setLightTheme();
   }

   @Override
   public void onDarkThemeClicked() {
      view.showDarkThemeDescription();
      view.setDarkTheme();
   }

   @Override
   public void onAppThemeClicked() {
      view.showAppThemeDialog();
   }

   /**
    * Builds an otherwise empty quake for the warning screen, copying the sensor's coordinates only
    * when both latitude and longitude are non-null; if either is null the quake keeps its default
    * position.
    */
   Quake createWarningQuake() {
      final Quake quake = Quake.newInstance();

      final Sensor sensor = preferences.getSensor();
      if (sensor.getLat() != null && sensor.getLng() != null) {
         quake.setLatitude(sensor.getLat() + 0.0);
         quake.setLongitude(sensor.getLng());
      }

      return quake;
   }

   void showDistanceUnitDescription(DistanceUnits distanceUnits) {
      switch (distanceUnits) {
         case KILOMETERS:
            view.showKilometersDistanceDescription();
            break;
         case MILES:
            view.showMilesDistanceDescription();
            break;
         // Any other unit leaves the description text as it was.
         default:
            break;
      }
   }

   void showAlertSoundDescription() {
      if (preferences.getAlertSoundFile() != null) {
         view.showCustomAlertSoundDescription();
      } else {
         view.showDefaultAlertSoundDescription();
      }
   }

}
