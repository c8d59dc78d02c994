/*
 * Drives the sensor map screen around one SensorMap holding the chosen position and address.
 * startPresenting restores that SensorMap from preferences, and stopPresenting writes it back. The
 * map-ready, place-picker and current-location paths all go through moveCamera, which animates the
 * view and then calls loadData; a user pan arrives through onMapMoved and calls loadData directly.
 * loadData asks the sensors repository for a square grid of per-cell counts around the position.
 * It then pushes the counts, their total and the cell-number visibility to the view, falling back
 * to all-zero cells when offline or on error.
 */
package com.zalrazo.ui.sensormap;

import com.zalrazo.Dependencies;
import com.zalrazo.data.PlaceData;
import com.zalrazo.data.SensorMap;
import com.zalrazo.evenbus.events.PlacePickerEvent;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.managers.LocationManager;
import com.zalrazo.managers.PermissionManager;
import com.zalrazo.managers.PlayServices;
import com.zalrazo.managers.ServiceManager;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.network.dto.SensorMapDTO;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.common.LocationFlow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class SensorMapPresenter implements SensorMapContract.ViewActionsListener {

    /**
     * Side length of one grid cell, sent to the repository as distanceKm.
     */
    private static final int CELL_DISTANCE_KM = 10;
    /**
     * Must be a perfect square, because the row count is its truncated square root: 25 gives 5
     * rows of 5, while 24 would give only 4 per row.
     */
    private static final int CELLS_COUNT = 25;

    /**
     * Half the side of the whole grid: 10 km × √25 / 2 = 25 km, so the radius covers the 50 km
     * square of 5 by 5 cells.
     */
    private static final int MAP_RADIUS_KM = (int) (CELL_DISTANCE_KM * Math.sqrt(CELLS_COUNT) / 2);
    /**
     * 25 km becomes 25000 m, the radius that animateCamera fits to the screen width.
     */
    private static final int MAP_RADIUS_METERS = MAP_RADIUS_KM * 1000;

    final SensorMapContract.View view;
    final LocationFlow locationFlow;

    final ServiceManager serviceManager;
    /**
     * Replaced or created in startPresenting, so every method that reads it needs startPresenting
     * to have run first.
     */
    SensorMap sensorMap;

    /**
     * Fallback grid of CELLS_COUNT zeros, shown when data can't be loaded; zero is below the
     * view's red threshold, so every cell turns red.
     */
    private final List<Integer> emptySensorList;
    private final Navigator navigator;
    private final PlayServices playServices;
    private final DeviceManager deviceManager;
    private final Preferences preferences;

    /**
     * Cancelled before each new request and in stopPresenting, so a slower earlier response can't
     * overwrite newer data.
     */
    private Subscription sensorSubscription;
    /**
     * Held so the picker listener can end itself after its first result or error.
     */
    private Subscription placePickerSubscription;

    public SensorMapPresenter(SensorMapContract.View view,
                              Navigator navigator,
                              PlayServices playServices,
                              DeviceManager deviceManager,
                              Preferences preferences,
                              PermissionManager permissionManager,
                              LocationManager locationManager,
                              ServiceManager serviceManager) {
        this.view = view;
        this.navigator = navigator;
        this.playServices = playServices;
        this.deviceManager = deviceManager;
        this.preferences = preferences;
        this.serviceManager = serviceManager;

        emptySensorList = new ArrayList<>();
        for (int i = 0; i < CELLS_COUNT; i++) {
            emptySensorList.add(0);
        }

        // Built from the same managers the view supplied; stopPresenting destroys it.
        locationFlow = new LocationFlow(deviceManager, permissionManager, locationManager);
    }

    /**
     * Loads sensorMap and registers this presenter as the view's listener, through which
     * onMapReady and onMapMoved later arrive.
     */
    public void startPresenting() {
        sensorMap = preferences.getSensorMap();

        if (sensorMap == null) {
            sensorMap = new SensorMap();

            // Default map position when none is stored
            sensorMap.setLat(37.2966837);
            sensorMap.setLng(-122.0982795);
        }

        if (sensorMap.getAddress() != null) {
            view.showLocationAddress(sensorMap.getAddress());
        }
        view.setActionListener(this);
        // The total starts at zero until the first load triggered by onMapReady finishes.
        view.showTotalNumberOfSensors(0);
        // Applies the stored cell-number setting, which also toggles the show and hide menu items.
        updateCellNumbers(preferences.areSensorCellNumbersVisible());
    }

    public void stopPresenting() {
        // Saving here lets the next startPresenting restore the last position and address.
        preferences.setSensorMap(sensorMap);
        locationFlow.destroy();

        RxUtils.unsubscribe(sensorSubscription);
    }

    @Override
    public void onMapReady() {
        // The first grid load happens here, once the map exists, through moveCamera.
        moveCamera(sensorMap.getLat(), sensorMap.getLng());
    }

    @Override
    public void onMapMoved(double lat, double lng) {
        // A dragged position no longer matches the picked address, so the stored address is
        // cleared with the label; the new position is kept for the next open.
        sensorMap.setAddress(null);
        sensorMap.setLat(lat);
        sensorMap.setLng(lng);
        view.removeLocationAddress();
        // Loads directly rather than through moveCamera, since the camera already rests at this
        // position.
        loadData(lat, lng, preferences.areSensorCellNumbersVisible());
    }

    @Override
    public void onPickPlaceClicked() {
        // Without Play Services the picker is not opened, and the error is passed to resolveError
        // instead.
        if (playServices.available()) {
            // Only results for request code 40 that carry place data are used. The first such
            // result updates sensorMap, the address label and the camera, then the subscription
            // ends itself; errors also end it and are logged.
            placePickerSubscription = navigator.openPlacePicker(40)
                    .filter(event -> event.getRequestCode() == 40)
                    .filter(event -> event.getPlaceData() != null)
                    .map(PlacePickerEvent::getPlaceData)
                    .subscribe(placeData -> {
                        sensorMap.setAddress(placeData.getAddress());
                        sensorMap.setLat(placeData.getLatitude());
                        sensorMap.setLng(placeData.getLongitude());

                        view.showLocationAddress(sensorMap.getAddress());
                        moveCamera(sensorMap.getLat(), sensorMap.getLng());

                        RxUtils.unsubscribe(placePickerSubscription);
                    }, e -> {
                        RxUtils.unsubscribe(placePickerSubscription);
                        RxUtils.logError(e);
                    });
        } else {
            playServices.resolveError();
        }
    }

    @Override
    public void onUseCurrentLocationClicked() {
        // LocationFlow reports progress through these callbacks, and only the overridden ones act.
        locationFlow.findCurrentPlace(new LocationFlow.CallbackAdapter() {
            @Override
            public void internetConnectionNotAvailable() {
                view.showNoInternetError();
            }

            @Override
            public void onLocationLoadingStarted() {
                // The location-sending service starts as soon as loading begins, together with the
                // blocking progress dialog.
                serviceManager.startSendLocationService();
                view.showLocationLoadingDialog();
            }

            @Override
            public void onLocationLoadingFinished(PlaceData placeData) {
                // The found place becomes the stored position and address, then the camera moves
                // there, which also reloads the grid.
                sensorMap.setAddress(placeData.getAddress());
                sensorMap.setLat(placeData.getLatitude());
                sensorMap.setLng(placeData.getLongitude());

                view.hideLocationLoadingDialog();
                view.showLocationAddress(placeData.getAddress());
                moveCamera(placeData.getLatitude(), placeData.getLongitude());
            }

            @Override
            public void onError() {
                view.hideLocationLoadingDialog();
                view.showLocationLoadingError();
            }
        });
    }

    /**
     * The caller reads areSensorCellNumbersVisible, and it is re-applied after every outcome so
     * that cells created by the first updateCells follow the setting.
     */
    void loadData(double lat, double lng, boolean areSensorCellNumbersVisible) {
        if (deviceManager.isNetworkAvailable()) {
            view.showLoading();

            RxUtils.unsubscribe(sensorSubscription);

            SensorMapDTO dto = new SensorMapDTO();
            dto.lat = lat;
            dto.lng = lng;
            dto.distanceKm = CELL_DISTANCE_KM;
            // √25 = 5 cells per row, so the repository is asked for a 5 × 5 grid of 10 km cells
            // around lat and lng.
            dto.noOfCellsPerRow = (int) Math.sqrt(CELLS_COUNT);

            // Fetched on the IO scheduler and delivered on the main thread, since both callbacks
            // touch views.
            sensorSubscription = Dependencies.INSTANCE.getSensorsRepository()
                    .getSensorMap(dto)
                    .subscribeOn(RxUtils.schedulerIO())
                    .observeOn(RxUtils.schedulerMainThread())
                    .subscribe(sensors -> {
                        // The total is the sum of every cell count; for example, cells of 3, 0 and
                        // 12 give 15.
                        int total = 0;
                        for (int sensorCount : sensors) {
                            total += sensorCount;
                        }
                        view.showTotalNumberOfSensors(total);

                        view.updateCells(sensors, CELLS_COUNT);

                        view.hideLoading();
                        // Re-applied after updateCells, because the first call to it inflates the
                        // cells.
                        updateCellNumbers(areSensorCellNumbersVisible);
                    }, throwable -> {
                        // On failure the grid and total reset to zero, so counts from an earlier
                        // position aren't left showing.
                        view.hideLoading();
                        view.updateCells(emptySensorList, CELLS_COUNT);
                        view.showTotalNumberOfSensors(0);
                        view.showSensorLoadFailedToast();
                        updateCellNumbers(areSensorCellNumbersVisible);
                    });
        } else {
            // Offline, no request is made and the grid shows zeros.
            view.showNoInternetError();
            view.updateCells(emptySensorList, CELLS_COUNT);
            view.showTotalNumberOfSensors(0);
            updateCellNumbers(areSensorCellNumbersVisible);
        }
    }

    /**
     * Used for programmatic moves: the view animates to fit MAP_RADIUS_METERS around the point,
     * and the grid for that point loads at once.
     */
    void moveCamera(double lat, double lng) {
        view.animateCamera(lat, lng, MAP_RADIUS_METERS);
        loadData(lat, lng, preferences.areSensorCellNumbersVisible());
    }

    void onInfoClicked() {
        view.showInfoDialog();
    }

    void onShareClicked() {
        view.showShareDialog();
    }

    /**
     * Reached from the share dialog's confirm button.
     */
    void onShareConfirmed() {
        navigator.shareSensorMap();
    }

    /**
     * Only toggles the view; the preference is written by the two click handlers below.
     */
    void updateCellNumbers(boolean areSensorCellNumbersVisible) {
        if (areSensorCellNumbersVisible) {
            view.showCellsNumbers();
        } else {
            view.hideCellsNumbers();
        }
    }

    /**
     * Persists the choice so later loads and the next startPresenting use it.
     */
    void onShowSensorsClicked() {
        preferences.setSensorCellNumbersVisible(true);
        updateCellNumbers(true);
    }

    void onHideSensorsClicked() {
        preferences.setSensorCellNumbersVisible(false);
        updateCellNumbers(false);
    }
}
