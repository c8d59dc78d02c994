/*
 * Defines the two halves of the new or edit alert screen. View lists what the presenter may ask of
 * the screen, and ViewActionsListener is how the screen reports user actions back. The View
 * receives its listener through setActionsListener; NewAlertActivity implements View and
 * NewAlertPresenter implements ViewActionsListener.
 */
package com.zalrazo.ui.newalert;

import com.zalrazo.data.Alert;
import com.zalrazo.data.MagnitudeFilter;

public interface NewAlertContract {

  interface View {

    void setActionsListener(ViewActionsListener actionsListener);

    String getAlertTitle();

    Alert getAlertFromExtras();

    void showEditAlertToolbar();

    void showDeleteAction();

    void showTitleErrorLabel();

    void hideTitleErrorLabel();

    void showAlertTitle(String alertTitle);

    void showAlertLocation(String alertAddress);

    void showLocationError();

    void showLocationLoadingDialog();

    void showMagnitudeFilterDialog();

    void showMagnitudeFilterDescription(float magnitudeFilterValue);

    void showAllMagnitudeFilterDescription();

    void showRadiusDialog();

    void showRadiusDescriptionKm(int radiusKm);

    void showRadiusDescriptionMiles(int radiusMiles);

    void showAlertSavingDialog();

    void showAlertDeletingDialog();

    void hideProgressDialog();

    void showFailedToGetLocationError();

    void showNoInternetError();

    void showAlertNotSavedToast();

    void showAlertNotDeletedToast();

    void setSoundSwitchViewChecked(boolean checked);
  }

  interface ViewActionsListener {

    void onBackClicked();

    void onDoneClicked();

    void onDeleteClicked();

    void onUseCurrentLocationClicked();

    void onPickPlaceClicked();

    void onMagnitudeClicked();

    void onMagnitudeFilterItemSelected(MagnitudeFilter filter);

    void onRadiusClicked();

    /**
     * Receives the chosen radius in both units; the presenter stores kilometres and shows
     * whichever unit matches the distance setting.
     */
    void onRadiusItemSelected(int radiusKm, int radiusMiles);

    void onTitleTextChanged();

    void onSoundClicked(boolean isOn);
  }
}
