/*
 * Activity shown while the device registers as a sensor. It displays either a progress bar or an
 * error message, and tapping the message retries. onCreate builds a RegistrationPresenter from
 * shared dependencies plus Android-backed GCM, device, Play services and navigation helpers. It
 * then starts the presenter, which registers itself as the listener and begins at once. onDestroy
 * stops it.
 */
package com.zalrazo.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.source.GcmRepository;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidPlayServices;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.ViewUtils;

public class RegistrationActivity extends AbsActivity implements RegistrationContract.View {

  private ProgressBar progressBar;
  private TextView tvErrorMessage;

  RegistrationContract.ViewActionsListener actionsListener;
  private RegistrationPresenter presenter;

  public static Intent createIntent(Context context) {
    return new Intent(context, RegistrationActivity.class);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_registration);

    // Views must exist before startPresenting, because the presenter's loadData immediately shows
    // the progress bar or an error.
    initView();
    presenter = new RegistrationPresenter(
        this,
        Dependencies.INSTANCE.getSensorsRepository(),
        GcmRepository.newInstance(getApplicationContext()),
        Dependencies.INSTANCE.getPreferences(),
        Dependencies.INSTANCE.getAnalytics(),
        AndroidDeviceManager.newInstance(getApplicationContext()),
        AndroidPlayServices.newInstance(this),
        AndroidNavigator.newInstance(this)
    );
    presenter.startPresenting();
  }

  private void initView() {
    progressBar = ViewUtils.findById(this, R.id.pb_processing);
    tvErrorMessage = ViewUtils.findById(this, R.id.tv_error_message);
    // The error text doubles as the retry control; the listener is set by the presenter during
    // startPresenting.
    tvErrorMessage.setOnClickListener(v -> actionsListener.onRetryClicked());
  }

  @Override protected void onDestroy() {
    // Stopping the presenter unsubscribes any pending registration request before the activity
    // goes away.
    presenter.stopPresenting();
    super.onDestroy();
  }

  @Override public void setActionsListener(RegistrationContract.ViewActionsListener listener) {
    this.actionsListener = listener;
  }

  @Override public void showNoInternetError() {
    showErrorMessage(R.string.reg_internet_error_message);
  }

  @Override public void showPlayServicesError() {
    showErrorMessage(R.string.reg_play_services_error_message);
  }

  @Override public void showServerError() {
    showErrorMessage(R.string.reg_server_error_message);
  }

  @Override public void showProgressBar() {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override public void hideProgressBar() {
    progressBar.setVisibility(View.GONE);
  }

  @Override public void hideErrorMessage() {
    tvErrorMessage.setVisibility(View.GONE);
  }

  /**
   * All three errors share one TextView, so a new error replaces the previous text; hiding the
   * progress bar is left to the presenter.
   */
  private void showErrorMessage(@StringRes int message) {
    tvErrorMessage.setText(message);
    tvErrorMessage.setVisibility(View.VISIBLE);
  }

}
