/*
 * Runs sensor registration. It checks Play services and then the network, obtains a GCM token, and
 * sends a registration request built from the token and the device's name and model. On success it
 * stores the sensor and meta in preferences and opens the main screen; on any failure it hides the
 * progress bar and shows a matching error. Each outcome is logged to analytics. startPresenting
 * begins the flow, retry repeats it, and stopPresenting cancels the pending request.
 */
package com.zalrazo.ui.registration;

import com.zalrazo.Analytics;
import com.zalrazo.data.source.GcmDataSource;
import com.zalrazo.data.source.SensorsDataSource;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.managers.PlayServices;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;
import com.zalrazo.utils.Converter;

import rx.Subscription;

public class RegistrationPresenter implements
    AbsPresenter, RegistrationContract.ViewActionsListener, GcmDataSource.LoadGcmCallback {

  private final RegistrationContract.View view;
  private final SensorsDataSource sensorsDataSource;
  private final GcmDataSource gcmDataSource;
  private final Preferences preferences;
  private final Analytics analytics;
  private final DeviceManager deviceManager;
  private final PlayServices playServices;
  private final Navigator navigator;

  /**
   * Cached after the first successful load, so retries go straight to registration without
   * fetching the token again.
   */
  protected String gcmToken;
  private Subscription registrationSubscription;

  public RegistrationPresenter(RegistrationContract.View view,
      SensorsDataSource sensorsDataSource,
      GcmDataSource gcmDataSource,
      Preferences preferences,
      Analytics analytics,
      DeviceManager deviceManager,
      PlayServices playServices,
      Navigator navigator) {
    this.view = view;
    this.sensorsDataSource = sensorsDataSource;
    this.gcmDataSource = gcmDataSource;
    this.preferences = preferences;
    this.analytics = analytics;
    this.deviceManager = deviceManager;
    this.playServices = playServices;
    this.navigator = navigator;
  }

  @Override public void startPresenting() {
    analytics.logContentView(Analytics.SCREEN_SPLASH);
    view.setActionsListener(this);
    loadData();
  }

  @Override public void stopPresenting() {
    RxUtils.unsubscribe(registrationSubscription);
  }

  /**
   * Callback from loadGcm; the progress bar is already showing from loadData.
   */
  @Override public void onGcmLoaded(String gcmToken) {
    this.gcmToken = gcmToken;
    registerSensor(this.gcmToken);
  }

  @Override public void onGcmLoadFailed() {
    view.hideProgressBar();
    view.showPlayServicesError();
  }

  @Override public void onRetryClicked() {
    loadData();
  }

  /**
   * Play services are checked before the network. For example, with Play services available and no
   * network it logs "No internet" and shows the internet error. With both available and a cached
   * token it skips loadGcm and registers directly.
   */
  protected void loadData() {
    if (playServices.available()) {
      if (deviceManager.isNetworkAvailable()) {
        showLoadingView();
        if (gcmToken != null) {
          registerSensor(this.gcmToken);
        } else {
          gcmDataSource.loadGcm(this);
        }
      } else {
        analytics.logSignUp(false, "No internet");
        view.hideProgressBar();
        view.showNoInternetError();
      }
    } else {
      analytics.logSignUp(false, "Play services error: " + playServices.getStatusString());
      // The resolution attempt is made, but the error is shown regardless, leaving retry to the
      // user.
      playServices.resolveError();
      view.hideProgressBar();
      view.showPlayServicesError();
    }
  }

  private void showLoadingView() {
    view.hideErrorMessage();
    view.showProgressBar();
  }

  /**
   * Work is subscribed on the IO scheduler and observed on the main thread, so both handlers may
   * touch the views. The subscription is kept so stopPresenting can cancel it, and each call
   * overwrites it.
   */
  void registerSensor(String token) {
    SensorDTO request = Converter.toSensorRegistrationDTO(
        token,
        deviceManager.getDeviceName(),
        deviceManager.getDeviceModel()
    );
    registrationSubscription = sensorsDataSource.registerSensor(request)
        .observeOn(RxUtils.schedulerMainThread())
        .subscribeOn(RxUtils.schedulerIO())
        .subscribe(
            registration -> {
              analytics.logSignUp(true, null);
              // The sensor and meta are saved before navigating, so the main screen can read them.
              preferences.setSensor(registration.getSensor());
              preferences.setMeta(registration.getMeta());
              navigator.openMainScreen();
            },
            e -> {
              analytics.logSignUp(false, e.getMessage());
              view.hideProgressBar();
              view.showServerError();
            }
        );
  }

}
