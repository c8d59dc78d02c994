/*
 * Defines the two sides of the settings screen's presenter split: View is what the presenter may
 * ask the screen to do, and ViewActionsListener is what the screen reports back. The presenter
 * hands itself to the view through setActionsListener; after that, user actions flow from view to
 * listener and display updates flow from listener to view.
 */
package com.zalrazo.ui.settings;

import com.zalrazo.data.Alert;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Quake;

import java.io.File;

public class SettingsContract {

   interface View {

      void setActionsListener(ViewActionsListener listener);

      void showNotification(Quake quake, Alert alert);

      void showDistanceUnitsDialog();

      void showKilometersDistanceDescription();

      void showMilesDistanceDescription();

      void showDefaultAlertSoundDescription();

      void showCustomAlertSoundDescription();

      void showLightThemeDescription();

      void showDarkThemeDescription();

      void showAppThemeDialog();

      void setLightTheme();

      void setDarkTheme();

      void showAlertSoundDialog();

      void showSelectingFileError();

      /**
       * The view builds the sample quake and alert because their text comes from string resources,
       * which the presenter, holding no Context, cannot read.
       */
      Quake createNotificationQuake();

      Alert createAlert();

   }

   interface ViewActionsListener {

      void onBackClicked();

      void onDisplayNotificationAlertClicked();

      void onDisplayWarningAlertClicked();

      void onDistanceUnitsClicked();

      void onAlertSoundClicked();

      void onDefaultSoundClicked();

      void onCustomSoundClicked();

      /**
       * Called with a local file once the picked sound has been cached; the presenter stores its
       * path.
       */
      void onCustomSoundSelected(File file);

      void onDistanceUnitsItemSelected(DistanceUnits distanceUnits);

      void onLightThemeClicked();

      void onDarkThemeClicked();

      void onAppThemeClicked();

   }

}
