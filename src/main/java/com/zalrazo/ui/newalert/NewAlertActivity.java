/*
 * Hosts the screen for creating or editing an alert and acts as the passive view for
 * NewAlertPresenter. onCreate binds the toolbar and views, then builds the presenter with its
 * managers. onStart and onStop start and stop presenting, and startPresenting installs the
 * presenter as actionsListener, which receives every click, text change and dialog choice. The
 * presenter calls back through the View methods to fill fields and to show errors, toasts and
 * progress dialogs. An alert to edit travels in the launching Intent as Gson JSON and is read back
 * by getAlertFromExtras.
 */
package com.zalrazo.ui.newalert;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Alert;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidLocationManager;
import com.zalrazo.managers.AndroidPermissionManager;
import com.zalrazo.managers.AndroidPlayServices;
import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.dialogs.MagnitudeFilterDialog;
import com.zalrazo.ui.dialogs.RadiusDialog;
import com.zalrazo.ui.view.SwitchView;
import com.zalrazo.utils.TextWatcherAdapter;
import com.zalrazo.utils.ViewUtils;

public class NewAlertActivity extends AbsActivity implements NewAlertContract.View {

  /**
   * Extra key holding the alert as JSON; the two-argument createIntent writes it and
   * getAlertFromExtras reads it.
   */
  private static final String KEY_ALERT = "KEY_ALERT";

  /**
   * No alert extra is added, so getAlertFromExtras returns null and the presenter starts a new
   * alert.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, NewAlertActivity.class);
  }

  /**
   * Serializes the alert with Gson into the extra, and getAlertFromExtras parses it back into the
   * same Alert class for editing.
   */
  public static Intent createIntent(Context context, Alert alert) {
    Intent intent = new Intent(context, NewAlertActivity.class);
    intent.putExtra(KEY_ALERT, new Gson().toJson(alert));
    return intent;
  }

  /**
   * Holds only the most recently shown dialog; each show method overwrites it, so
   * hideProgressDialog dismisses the latest one.
   */
  private ProgressDialog progressDialog;
  private NewAlertPresenter presenter;

  /**
   * The presenter sets this in startPresenting, and the click and text listeners call it, so it is
   * null until onStart runs.
   */
  NewAlertContract.ViewActionsListener actionsListener;

  private Toolbar toolbar;

  private EditText title;
  TextInputLayout titleInputLayout;
  private TextView magnitudeDescription;
  private TextView locationDescription;
  private TextView radiusDescription;
  private SwitchView switchSound;

  /**
   * Views and toolbar are bound before the presenter is built, since startPresenting in onStart
   * writes to them.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_alert);
    initToolbar();
    initView();
    presenter = new NewAlertPresenter(
        this,
        AndroidNavigator.newInstance(this),
        Dependencies.INSTANCE.getAlertsRepository(),
        AndroidPermissionManager.newInstance(this),
        AndroidPlayServices.newInstance(this),
        AndroidDeviceManager.newInstance(this),
        Dependencies.INSTANCE.getPreferences(),
        Dependencies.INSTANCE.getAnalytics(),
        Dependencies.INSTANCE.getLogger(),
        AndroidLocationManager.newInstance(this),
        AndroidServiceManager.newInstance(this)
    );
  }

  /**
   * Presenting follows the visible lifetime: onStop cancels pending work, and the next onStart
   * rereads the extras and redraws the screen.
   */
  @Override protected void onStart() {
    super.onStart();
    presenter.startPresenting();
  }

  @Override protected void onStop() {
    super.onStop();
    presenter.stopPresenting();
  }

  @Override public void setActionsListener(NewAlertContract.ViewActionsListener actionsListener) {
    this.actionsListener = actionsListener;
  }

  @Override public String getAlertTitle() {
    return title.getText().toString();
  }

  @Override public void showTitleErrorLabel() {
    titleInputLayout.setError(getString(R.string.new_alert_title_error));
  }

  @Override public void hideTitleErrorLabel() {
    titleInputLayout.setError(null);
  }

  @Override public Alert getAlertFromExtras() {
    String json = getIntent().getStringExtra(KEY_ALERT);
    // A missing or empty extra means a new alert, so null is returned instead of parsing.
    return TextUtils.isEmpty(json)
        ? null
        : new Gson().fromJson(json, Alert.class);
  }

  @Override public void showEditAlertToolbar() {
    toolbar.setTitle(R.string.edit_alert_toolbar_title);
  }

  @Override public void showAlertTitle(String alertTitle) {
    title.setText(alertTitle);
    // Moves the cursor to the end of the restored title.
    title.setSelection(title.getText().toString().length());
  }

  @Override public void showAlertLocation(String alertAddress) {
    // Resets the colour to secondary text, undoing the red that showLocationError sets.
    locationDescription.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
    locationDescription.setText(alertAddress);
  }

  @Override public void showDeleteAction() {
    // Reveals the delete item of the menu inflated in initToolbar; the presenter calls this only
    // for an alert that already has an id.
    toolbar.getMenu().findItem(R.id.action_delete).setVisible(true);
  }

  @Override public void showLocationError() {
    locationDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryRed));
    locationDescription.setText(getString(R.string.new_alert_location_desc));
  }

  @Override public void showLocationLoadingDialog() {
    // The dialog is not cancelable, so the user cannot dismiss it during the lookup; the presenter
    // hides it on finish or on error.
    progressDialog = ProgressDialog.show(this, null,
        getString(R.string.common_retrieving_location));
    progressDialog.setCancelable(false);
  }

  @Override public void hideProgressDialog() {
    // Guards the case where no dialog has been shown yet.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override public void showAlertSavingDialog() {
    progressDialog = ProgressDialog.show(this, null,
        getString(R.string.new_alert_saving_alert));
    progressDialog.setCancelable(false);
  }

  @Override public void showAlertDeletingDialog() {
    progressDialog = ProgressDialog.show(this, null,
        getString(R.string.new_alert_deleting_alert));
    progressDialog.setCancelable(false);
  }

  @Override public void showFailedToGetLocationError() {
    Toast.makeText(this, getText(R.string.common_loading_location_error), Toast.LENGTH_SHORT).show();
  }

  @Override public void showNoInternetError() {
    Toast.makeText(this, getText(R.string.common_no_internet), Toast.LENGTH_SHORT).show();
  }

  @Override public void showAlertNotSavedToast() {
    Toast.makeText(this, getText(R.string.new_alert_not_saved_alert), Toast.LENGTH_SHORT).show();
  }

  @Override public void showAlertNotDeletedToast() {
    Toast.makeText(this, getText(R.string.new_alert_not_deleted_alert), Toast.LENGTH_SHORT).show();
  }

  @Override public void showMagnitudeFilterDialog() {
    new MagnitudeFilterDialog(this).show(filter -> actionsListener.onMagnitudeFilterItemSelected(filter));
  }

  @Override public void showMagnitudeFilterDescription(float magnitudeFilterValue) {
    magnitudeDescription.setText(getString(R.string.filter_magnitude, magnitudeFilterValue));
  }

  @Override public void showAllMagnitudeFilterDescription() {
    magnitudeDescription.setText(getString(R.string.filter_magnitude_all));
  }

  @Override public void showRadiusDialog() {
    // Distance units come from the same preferences the presenter reads, and the chosen radius
    // comes back in both kilometres and miles.
    new RadiusDialog(this).show(
        Dependencies.INSTANCE.getPreferences().getSettings().getDistanceUnits(),
        (km, miles) -> actionsListener.onRadiusItemSelected(km, miles));
  }

  @Override public void showRadiusDescriptionKm(int radiusKm) {
    // The int radius is boxed as a Double for the format argument.
    radiusDescription.setText(getString(R.string.settings_kilometers, Double.valueOf(radiusKm)));
  }

  @Override public void showRadiusDescriptionMiles(int radiusMiles) {
    // The int selects the plural form, while the formatted value is passed as a Double.
    radiusDescription.setText(getResources().getQuantityString(R.plurals.settings_miles,
        radiusMiles, Double.valueOf(radiusMiles)));
  }

  @Override public void setSoundSwitchViewChecked(boolean checked) {
    // Applies the stored sound state through the switch's silent setter rather than a plain check.
    switchSound.setCheckedSilent(checked);
  }

  private void initToolbar() {
    toolbar = ViewUtils.findById(this, R.id.toolbar);
    toolbar.inflateMenu(R.menu.new_alert_menu);
    toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_white));
    toolbar.setNavigationOnClickListener(view -> actionsListener.onBackClicked());
    // Routes done and delete to the presenter and ignores other item ids; the handler always
    // returns false.
    toolbar.setOnMenuItemClickListener(menuItem -> {
      switch (menuItem.getItemId()) {
        case R.id.action_done:
          actionsListener.onDoneClicked();
          break;
        case R.id.action_delete:
          actionsListener.onDeleteClicked();
          break;
      }
      return false;
    });
  }

  private void initView() {
    titleInputLayout = ViewUtils.findById(this, R.id.titleInputLayout);
    title = ViewUtils.findById(this, R.id.title);
    locationDescription = ViewUtils.findById(this, R.id.locationDescription);
    switchSound = ViewUtils.findById(this, R.id.switchSound);

    magnitudeDescription = ViewUtils.findById(this, R.id.magnitudeDescription);
    radiusDescription = ViewUtils.findById(this, R.id.radiusDescription);

    // Any edit to the title lets the presenter clear its error label.
    title.addTextChangedListener(new TextWatcherAdapter() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        actionsListener.onTitleTextChanged();
      }
    });
    // The checked state is passed on, and the presenter stores its inverse as muted.
    switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
      actionsListener.onSoundClicked(isChecked);
    });
    ViewUtils.findById(this, R.id.location)
        .setOnClickListener(view -> actionsListener.onPickPlaceClicked());
    ViewUtils
        .findById(this, R.id.useCurrentLocation)
        .setOnClickListener(view -> actionsListener.onUseCurrentLocationClicked());
    ViewUtils.findById(this, R.id.magnitude)
        .setOnClickListener(view -> actionsListener.onMagnitudeClicked());
    ViewUtils.findById(this, R.id.radius)
        .setOnClickListener(view -> actionsListener.onRadiusClicked());
  }
}
