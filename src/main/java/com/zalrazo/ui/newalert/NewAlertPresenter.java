/*
 * Holds the alert being created or edited and turns screen actions into changes to it, saves and
 * deletes. startPresenting must run first: it registers itself as the view's listener, loads the
 * alert from the view or builds a new one, and fills the screen. Every handler then reads or
 * writes currentAlert. Saves and deletes go to the server first and then to the local database,
 * running on an IO thread with results on the main thread. Their subscriptions are kept in
 * compositeSubscription, so stopPresenting can cancel them along with the place picker and the
 * location flow.
 */
package com.zalrazo.ui.newalert;

import com.zalrazo.Analytics;
import com.zalrazo.RequestCode;
import com.zalrazo.data.Alert;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.MagnitudeFilter;
import com.zalrazo.data.Meta;
import com.zalrazo.data.PlaceData;
import com.zalrazo.data.Radius;
import com.zalrazo.data.source.AlertsDataSource;
import com.zalrazo.evenbus.events.PlacePickerEvent;
import com.zalrazo.logger.Logger;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.managers.LocationManager;
import com.zalrazo.managers.PermissionManager;
import com.zalrazo.managers.PlayServices;
import com.zalrazo.managers.ServiceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;
import com.zalrazo.ui.common.LocationFlow;
import com.zalrazo.utils.Converter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class NewAlertPresenter implements AbsPresenter, NewAlertContract.ViewActionsListener {

  /**
   * Starting magnitude for a brand-new alert; an alert passed in for editing keeps its own.
   */
  static final float DEFAULT_NEW_ALERT_MAGNITUDE = 4F;

  final CompositeSubscription compositeSubscription;
  final Analytics analytics;
  final AlertsDataSource alertsDataSource;
  final DeviceManager deviceManager;
  final Logger logger;
  final Navigator navigator;
  final PlayServices playServices;
  final Preferences preferences;
  final ServiceManager serviceManager;
  final NewAlertContract.View view;
  protected Alert currentAlert;
  DistanceUnits distanceUnits;
  /**
   * Built here from the permission and location managers, which the presenter keeps no other
   * reference to.
   */
  LocationFlow locationFlow;
  /**
   * Kept apart from compositeSubscription so the picker handler can drop its own subscription
   * after one result.
   */
  protected Subscription placePickerSubscription;

  public NewAlertPresenter(
      NewAlertContract.View view,
      Navigator navigator,
      AlertsDataSource alertsDataSource,
      PermissionManager permissionManager,
      PlayServices playServices,
      DeviceManager deviceManager,
      Preferences preferences,
      Analytics analytics,
      Logger logger,
      LocationManager locationManager,
      ServiceManager serviceManager
  ) {
    this.view = view;
    this.navigator = navigator;
    this.alertsDataSource = alertsDataSource;
    this.playServices = playServices;
    this.deviceManager = deviceManager;
    this.preferences = preferences;
    this.analytics = analytics;
    this.logger = logger;
    this.serviceManager = serviceManager;
    compositeSubscription = new CompositeSubscription();
    locationFlow = new LocationFlow(deviceManager, permissionManager, locationManager);
  }

  @Override public void startPresenting() {
    // Registered first, so the title watcher, which fires when showAlertTitle fills the field,
    // already has a listener to call.
    view.setActionsListener(this);
    distanceUnits = preferences.getSettings().getDistanceUnits();

    currentAlert = view.getAlertFromExtras();

    // Null extras mean a new alert that is switched on, has magnitude 4 and is logged as the
    // new-alert screen.
    if (currentAlert == null) {
      currentAlert = Alert.newInstance();
      currentAlert.setIsOn(true);
      currentAlert.setMagnitude(DEFAULT_NEW_ALERT_MAGNITUDE);
      analytics.logContentView(Analytics.SCREEN_NEW_ALERT);
    }
    else {
      analytics.logContentView(Analytics.SCREEN_EDIT_ALERT);
      view.showAlertTitle(currentAlert.getTitle());
      view.showAlertLocation(currentAlert.getAddress());
    }

    // The stored magnitude is mapped back to a filter, so ALL and specific values are described
    // differently.
    showMagnitude(MagnitudeFilter.fromMagnitude(currentAlert.getMagnitude()));

    // The server id, not the presence of extras, decides edit mode: it enables delete, the edit
    // title, the stored radius and the sound state.
    if (currentAlert.getId() != null) {
      view.showDeleteAction();
      view.showEditAlertToolbar();
      Radius radius = new Radius();
      if (DistanceUnits.MILES == distanceUnits) {
        // The radius is stored in kilometres, so it is converted for display when miles are
        // selected.
        view.showRadiusDescriptionMiles(radius.getMilesValue(currentAlert.getRadius()));
      }
      else {
        view.showRadiusDescriptionKm(currentAlert.getRadius());
      }
      // The switch shows sound on, which is the inverse of muted.
      view.setSoundSwitchViewChecked(!currentAlert.isMuted());
    }
    else {
      // Default radius for a new alert: 100 km, shown as 75 miles
      currentAlert.setRadius(Radius.DEFAULT_KM_VALUE);

      // Only the display differs by unit; the stored value stays the kilometre default.
      if (DistanceUnits.MILES == distanceUnits) {
        view.showRadiusDescriptionMiles(Radius.DEFAULT_MILES_VALUE);
      }
      else {
        view.showRadiusDescriptionKm(Radius.DEFAULT_KM_VALUE);
      }
    }
  }

  @Override public void stopPresenting() {
    RxUtils.unsubscribe(placePickerSubscription);
    // clear rather than unsubscribe keeps the composite usable when onStart presents again.
    compositeSubscription.clear();
    locationFlow.destroy();
  }

  @Override public void onBackClicked() {
    navigator.exitFromCurrentScreen();
  }

  @Override public void onDoneClicked() {
    // The title is read from the view only now, so typing does not change the alert until done is
    // pressed.
    currentAlert.setTitle(view.getAlertTitle());
    currentAlert.setType("ALERT_NORMAL");

    // Both checks run before either error is shown, so both can appear at once. A title of only
    // spaces such as "   " counts as empty, while an empty but non-null address does not.
    boolean isTitleEmpty = currentAlert.getTitle().trim().length() == 0;
    boolean isLocationEmpty = currentAlert.getAddress() == null;

    if (isTitleEmpty) {
      view.showTitleErrorLabel();
    }

    if (isLocationEmpty) {
      view.showLocationError();
    }

    if (!isTitleEmpty && !isLocationEmpty) {
      sendAlertToServer(currentAlert, preferences.getMeta());
    }
  }

  @Override public void onDeleteClicked() {
    // Without a network nothing is sent, and only the no-internet error is shown.
    if (deviceManager.isNetworkAvailable()) {
      view.showAlertDeletingDialog();
      // Through flatMap, the local copy is deleted only after the server delete succeeds; a
      // failure at either step goes to the error handler and the screen stays open.
      final Subscription subscription = alertsDataSource
          .deleteAlertFromServer(currentAlert.getId(), preferences.getMeta())
          .flatMap(responseBody -> alertsDataSource.deleteAlertFromDatabase(currentAlert.getId()))
          .subscribeOn(RxUtils.schedulerIO())
          .observeOn(RxUtils.schedulerMainThread())
          .subscribe(result -> {
            analytics.logCustom(Analytics.CUSTOM_ALERT_REMOVED);
            view.hideProgressDialog();
            navigator.exitFromCurrentScreen();
          }, throwable -> {
            RxUtils.logError(throwable);
            view.hideProgressDialog();
            view.showAlertNotDeletedToast();
          });
      // Tracked so that stopPresenting cancels a delete still in flight.
      compositeSubscription.add(subscription);
    }
    else {
      view.showNoInternetError();
    }
  }

  @Override public void onUseCurrentLocationClicked() {
    // Results and errors arrive through LocationFlow callbacks, and the loading dialog is hidden
    // on both the finish and the error paths.
    locationFlow.findCurrentPlace(new LocationFlow.CallbackAdapter() {

      @Override public void internetConnectionNotAvailable() {
        view.showNoInternetError();
      }

      @Override public void onLocationLoadingStarted() {
        // The send-location service starts as soon as loading begins, before a result is known.
        serviceManager.startSendLocationService();
        view.showLocationLoadingDialog();
      }

      // Address and coordinates are copied together, so the saved alert matches what is shown.
      @Override public void onLocationLoadingFinished(PlaceData placeData) {
        currentAlert.setAddress(placeData.getAddress());
        currentAlert.setLatitude(placeData.getLatitude());
        currentAlert.setLongitude(placeData.getLongitude());
        view.showAlertLocation(placeData.getAddress());
        view.hideProgressDialog();
      }

      @Override public void onError() {
        view.showFailedToGetLocationError();
        view.hideProgressDialog();
      }
    });
  }

  @Override public void onPickPlaceClicked() {
    // Without Play Services the picker is not opened, and resolution is left to PlayServices.
    if (playServices.available()) {
      // Events without place data are filtered out, so only a real pick updates the alert; the
      // subscription is dropped after the first result or error.
      placePickerSubscription = navigator.openPlacePicker(RequestCode.PLACE_PICKER_NEW_ALERT)
          .filter(event -> event.getPlaceData() != null)
          .map(PlacePickerEvent::getPlaceData)
          .subscribe(placeData -> {
            currentAlert.setAddress(placeData.getAddress());
            currentAlert.setLatitude(placeData.getLatitude());
            currentAlert.setLongitude(placeData.getLongitude());
            view.showAlertLocation(placeData.getAddress());
            RxUtils.unsubscribe(placePickerSubscription);
          }, throwable -> {
            RxUtils.unsubscribe(placePickerSubscription);
            RxUtils.logError(throwable);
          });
    }
    else {
      playServices.resolveError();
    }
  }

  @Override public void onMagnitudeClicked() {
    view.showMagnitudeFilterDialog();
  }

  @Override public void onMagnitudeFilterItemSelected(MagnitudeFilter filter) {
    // Stores the filter's numeric value, then showMagnitude describes it.
    currentAlert.setMagnitude(filter.getValue());
    showMagnitude(filter);
  }

  @Override public void onRadiusClicked() {
    view.showRadiusDialog();
  }

  @Override public void onRadiusItemSelected(int radiusKm, int radiusMiles) {
    // The alert always stores kilometres; the miles value is used only for display.
    currentAlert.setRadius(radiusKm);
    if (DistanceUnits.MILES == distanceUnits) {
      view.showRadiusDescriptionMiles(radiusMiles);
    }
    else {
      view.showRadiusDescriptionKm(radiusKm);
    }
  }

  @Override public void onTitleTextChanged() {
    view.hideTitleErrorLabel();
  }

  @Override public void onSoundClicked(boolean isOn) {
    // Muted is the inverse of the switch, so switching sound on sets muted to false.
    currentAlert.setMuted(!isOn);
  }

  void sendAlertToServer(Alert alert, Meta meta) {
    // Network is checked once here; the saving dialog is shown before the request and hidden in
    // both outcomes.
    if (deviceManager.isNetworkAvailable()) {
      view.showAlertSavingDialog();
      // An id means the alert already exists on the server, so it is updated; otherwise it is
      // created.
      if (alert.getId() != null) {
        updateAlert(alert, meta);
      }
      else {
        createAlert(alert, meta);
      }
    }
    else {
      view.showNoInternetError();
    }
  }

  void createAlert(Alert alert, Meta meta) {
    // The server response feeds updateAlertDatabase, so the local store changes only after the
    // server accepts the alert. Unlike delete errors, these errors are also collected by the
    // logger.
    final Subscription subscription = alertsDataSource
        .createAlertOnServer(Converter.toAlertDTO(alert), meta)
        .flatMap(alertsDataSource::updateAlertDatabase)
        .subscribeOn(RxUtils.schedulerIO())
        .observeOn(RxUtils.schedulerMainThread())
        .subscribe(alertModel -> {
          analytics.logCustom(Analytics.CUSTOM_ALERT_CREATED);
          view.hideProgressDialog();
          navigator.exitFromCurrentScreen();
        }, e -> {
          RxUtils.logError(e);
          logger.collect(e);
          view.hideProgressDialog();
          view.showAlertNotSavedToast();
        });
    compositeSubscription.add(subscription);
  }

  void updateAlert(Alert alert, Meta meta) {
    // Same flow as createAlert, but addressed by the alert's id and logging the updated event
    // instead.
    final Subscription subscription = alertsDataSource
        .updateAlertOnServer(
            alert.getId(),
            Converter.toAlertDTO(alert),
            meta)
        .flatMap(alertsDataSource::updateAlertDatabase)
        .subscribeOn(RxUtils.schedulerIO())
        .observeOn(RxUtils.schedulerMainThread())
        .subscribe(alertModel -> {
          analytics.logCustom(Analytics.CUSTOM_ALERT_UPDATED);
          view.hideProgressDialog();
          navigator.exitFromCurrentScreen();
        }, e -> {
          RxUtils.logError(e);
          logger.collect(e);
          view.hideProgressDialog();
          view.showAlertNotSavedToast();
        });
    compositeSubscription.add(subscription);
  }

  void showMagnitude(MagnitudeFilter filter) {
    // ALL gets its own text, and any other filter shows its value.
    if (MagnitudeFilter.ALL == filter) {
      view.showAllMagnitudeFilterDescription();
    }
    else {
      view.showMagnitudeFilterDescription(filter.getValue());
    }
  }
}
