/*
 * Settings screen acting as the passive view for a presenter: it sets description texts and opens
 * dialogs when told to, and forwards each click, dialog choice and picker result to the presenter
 * through actionsListener. onCreate inflates the layout and wires the click handlers, then builds
 * the presenter from shared dependencies and starts it, which hands the presenter back through
 * setActionsListener. A custom alert sound arrives in onActivityResult, is cached to a file and
 * passed on. onDestroy stops the presenter before the activity itself is destroyed.
 */
package com.zalrazo.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.RequestCode;
import com.zalrazo.data.Alert;
import com.zalrazo.data.Quake;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.service.QuakeFirebaseMessagingService;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.dialogs.AlertSoundDialog;
import com.zalrazo.ui.dialogs.AppThemeDialog;
import com.zalrazo.utils.FileUtils;
import com.zalrazo.utils.InterfaceManager;
import com.zalrazo.utils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class SettingsActivity extends AbsActivity implements SettingsContract.View {

   private SettingsPresenter presenter;

   /**
    * Null until the presenter's startPresenting calls setActionsListener; the click lambdas read
    * it only when a click happens, so they can be attached before the presenter exists.
    */
   SettingsContract.ViewActionsListener actionsListener;

   private TextView distanceUnitsDescription;

   private TextView alertSoundDescription;

   private TextView appThemeDescription;

   public static Intent createIntent(Context context) {
      return new Intent(context, SettingsActivity.class);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_settings);

      // Views are looked up before the presenter is created because startPresenting at once writes
      // description texts into these fields.
      initToolbar();
      initView();

      // Preferences, event bus and analytics come from the shared Dependencies singleton; the
      // navigator is bound to this activity.
      presenter = new SettingsPresenter(this,
            AndroidNavigator.newInstance(this),
            Dependencies.INSTANCE.getPreferences(),
            Dependencies.INSTANCE.getEventBus(),
            Dependencies.INSTANCE.getAnalytics());
      presenter.startPresenting();
   }

   @Override
   protected void onDestroy() {
      // On stop the presenter posts a settings-updated event, so other listeners learn of changes
      // made on this screen.
      presenter.stopPresenting();
      super.onDestroy();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a successful return from the picker opened with SETTINGS_ALERT_SOUND is handled here;
      // any other result goes straight to super.
      if (resultCode == RESULT_OK && requestCode == RequestCode.SETTINGS_ALERT_SOUND) {
         // A missing intent or URI counts as a failed pick and gets the generic error, not the
         // permission message.
         if (data != null && data.getData() != null) {
            try {
               // A null return is reported as a selection error, and FileNotFoundException or
               // SecurityException while caching as a permission error; only a non-null file
               // reaches the presenter, which stores its path.
               final File file = FileUtils.cacheAlertSound(this, data.getData());
               if (file != null) {
                  actionsListener.onCustomSoundSelected(file);
               } else {
                  showSelectingFileError();
               }
            } catch (FileNotFoundException | SecurityException e) {
               showNoPermissionError();
            }
         } else {
            showSelectingFileError();
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void setActionsListener(SettingsContract.ViewActionsListener listener) {
      actionsListener = listener;
   }

   @Override
   public void showNotification(Quake quake, Alert alert) {
      // Reuses the messaging service's static notification helper to display the sample quake and
      // alert.
      QuakeFirebaseMessagingService.showQuakeNotification(this, 0, quake, alert);
   }

   @Override
   public void showDistanceUnitsDialog() {
      // A new dialog is built on each call; the chosen unit goes to the presenter, which saves it
      // and updates the description.
      new DistanceUnitDialog(this).show(distanceUnits -> actionsListener.onDistanceUnitsItemSelected(distanceUnits));
   }

   @Override
   public void showKilometersDistanceDescription() {
      distanceUnitsDescription.setText(getString(R.string.settings_kilometers_units));
   }

   @Override
   public void showMilesDistanceDescription() {
      distanceUnitsDescription.setText(getString(R.string.settings_miles_units));
   }

   @Override
   public void showDefaultAlertSoundDescription() {
      alertSoundDescription.setText(R.string.settings_default_sound_description);
   }

   @Override
   public void showCustomAlertSoundDescription() {
      alertSoundDescription.setText(R.string.settings_custom_sound_description);
   }

   @Override
   public void showLightThemeDescription() {
      appThemeDescription.setText(R.string.settings_light_theme);
   }

   @Override
   public void showDarkThemeDescription() {
      appThemeDescription.setText(R.string.settings_dark_theme);
   }

   @Override
   public void setLightTheme() {
      InterfaceManager.setLightTheme(this);
   }

   @Override
   public void setDarkTheme() {
      InterfaceManager.setDarkTheme(this);
   }

   @Override
   public void showAppThemeDialog() {
      final AppThemeDialog dialog = new AppThemeDialog(this);
      dialog.show(new AppThemeDialog.Listener() {
         @Override
         public void onLightThemeClicked() {
            actionsListener.onLightThemeClicked();
         }

         @Override
         public void onDarkThemeClicked() {
            actionsListener.onDarkThemeClicked();
         }
      });
   }

   @Override
   public void showAlertSoundDialog() {
      final AlertSoundDialog dialog = new AlertSoundDialog(this);
      dialog.show(new AlertSoundDialog.Listener() {
         @Override
         public void onDefaultSoundClicked() {
            actionsListener.onDefaultSoundClicked();
         }

         @Override
         public void onCustomSoundClicked() {
            actionsListener.onCustomSoundClicked();
         }
      });
   }

   /**
    * Not part of the view contract; onActivityResult calls it when caching the picked file throws.
    */
   public void showNoPermissionError() {
      Toast.makeText(this, R.string.settings_selecting_file_no_permission, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void showSelectingFileError() {
      Toast.makeText(this, R.string.settings_selecting_file_error, Toast.LENGTH_SHORT).show();
   }

   @Override
   public Quake createNotificationQuake() {
      // Fixed sample quake for the test notification; every field is a constant except the place,
      // which comes from string resources and so follows the device language.
      final Quake quake = Quake.newInstance();
      quake.setId("57e3acf3213665c04869d0e8");
      quake.setLatitude(40.2878342);
      quake.setLongitude(-124.479332);
      quake.setMagnitude(2.91F);
      quake.setTime(1474538621690L);
      quake.setPlace(getString(R.string.setting_test_notification_place));
      quake.setRadius(0D);
      quake.setDepth(19.01);
      return quake;
   }

   @Override
   public Alert createAlert() {
      // Fixed sample alert paired with the sample quake; title and address come from string
      // resources, the other fields are constants, and it is marked as not modified.
      final Alert alert = Alert.newInstance();
      alert.setId("57e43aab3245cb090043715b");
      alert.setIsModified(false);
      alert.setTitle(getString(R.string.setting_test_alert_title));
      alert.setAddress(getString(R.string.setting_test_alert_place));
      alert.setLatitude(37.7749295);
      alert.setLongitude(-122.41941550000001);
      alert.setType("ALERT_NORMAL");
      alert.setCreatedAt(1474564219283L);
      return alert;
   }

   /**
    * Keeps the three description TextViews the presenter writes to and routes each settings row's
    * click to the matching presenter action.
    */
   private void initView() {
      distanceUnitsDescription = ViewUtils.findById(this, R.id.distanceUnitsDescription);
      alertSoundDescription = ViewUtils.findById(this, R.id.alertSoundDescription);
      appThemeDescription = ViewUtils.findById(this, R.id.appThemeDescription);

      ViewUtils.findById(this, R.id.displayWarningAlert).setOnClickListener(
            v -> actionsListener.onDisplayWarningAlertClicked());
      ViewUtils.findById(this, R.id.displayNotificationAlert).setOnClickListener(
            v -> actionsListener.onDisplayNotificationAlertClicked());
      ViewUtils.findById(this, R.id.distanceUnits).setOnClickListener(
            v -> actionsListener.onDistanceUnitsClicked());
      ViewUtils.findById(this, R.id.alertSound).setOnClickListener(
            v -> actionsListener.onAlertSoundClicked());
      ViewUtils.findById(this, R.id.appTheme).setOnClickListener(
            v -> actionsListener.onAppThemeClicked());
   }

   private void initToolbar() {
      final Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
      // The toolbar's navigation button goes through the presenter, which asks the navigator to
      // leave the screen.
      toolbar.setNavigationOnClickListener(v -> actionsListener.onBackClicked());
   }

}
