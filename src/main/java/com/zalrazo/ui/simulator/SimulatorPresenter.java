/*
 * Drives the earthquake simulator screen. startPresenting takes a Simulator from the screen extras
 * or builds a new one, fills a missing user location from preferences, and draws it once the map
 * loads. Each edit (place picker, historical quake event, current location, magnitude) writes into
 * the shared simulator field, then calls stopSimulation and simulatorDataChanged, which recompute
 * distance, running time and acceleration with SimulationCalculator and redraw. Simulate toggles
 * the animation through the simulatorRunning flag, and Done saves through SimulatorDataSource.
 * stopPresenting ends the animation, the recording and the subscriptions.
 */
package com.zalrazo.ui.simulator;

import android.net.Uri;

import com.zalrazo.Analytics;
import com.zalrazo.RequestCode;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.MagnitudeFilter;
import com.zalrazo.data.PlaceData;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Simulator;
import com.zalrazo.data.SimulatorUserAddress;
import com.zalrazo.data.source.SimulatorDataSource;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.events.HistoricalQuakeEvent;
import com.zalrazo.evenbus.events.PlacePickerEvent;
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
import com.zalrazo.ui.simulator.historical.QuakeType;
import com.zalrazo.utils.LocationUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import static com.zalrazo.rx.RxUtils.logError;
import static com.zalrazo.rx.RxUtils.logErrorAction;
import static com.zalrazo.rx.RxUtils.schedulerIO;
import static com.zalrazo.rx.RxUtils.schedulerMainThread;

public class SimulatorPresenter implements AbsPresenter, SimulatorContract.ViewActionsListener {

    /**
     * Used only for brand-new simulators; a simulator loaded from extras keeps its own magnitude.
     */
    private static final float DEFAULT_MAGNITUDE = 6f;

    final SimulatorContract.View view;
    final ServiceManager serviceManager;
    private final PlayServices playServices;
    private final Navigator navigator;
    private final SimulatorDataSource simulatorDataSource;
    private final Analytics analytics;
    private final SimulationCalculator calculator;

    /**
     * Holds the historical-quake event subscription made in startPresenting, which is released in
     * stopPresenting.
     */
    private final CompositeSubscription compositeSubscription;
    private final LocationFlow locationFlow;

    private final AndroidEventBus eventBus;
    /**
     * Holds the one pending place-picker request; each new pick overwrites it, and both the result
     * and error handlers unsubscribe it.
     */
    private Subscription placePickerSubscription;
    /**
     * True from a successful Simulate click until the next stopSimulation; it decides whether
     * Simulate starts or stops the animation.
     */
    private boolean simulatorRunning;

    /**
     * The simulator being edited. It is assigned in startPresenting, so every handler assumes
     * startPresenting has already run.
     */
    Simulator simulator;
    final Preferences preferences;

    public SimulatorPresenter(SimulatorContract.View view, DeviceManager deviceManager, PermissionManager permissionManager, LocationManager locationManager, ServiceManager serviceManager, PlayServices playServices, Navigator navigator, SimulatorDataSource simulatorDataSource, Preferences preferences, AndroidEventBus eventBus, Analytics analytics) {
        this.view = view;
        this.serviceManager = serviceManager;
        this.playServices = playServices;
        this.navigator = navigator;
        this.simulatorDataSource = simulatorDataSource;
        this.preferences = preferences;
        this.eventBus = eventBus;
        this.analytics = analytics;

        calculator = new SimulationCalculator();

        compositeSubscription = new CompositeSubscription();

        locationFlow = new LocationFlow(deviceManager, permissionManager, locationManager);
    }

    @Override
    public void startPresenting() {
        // Registered first so that clicks from the screen reach this presenter before anything
        // else is shown.
        view.setActionsListener(this);
        simulator = createSimulator();

        // A non-null id marks an already saved simulator, so deletion is offered only then.
        if (simulator.getId() != null) {
            view.showDeleteAction();
        }

        view.showMagnitude(simulator.getMagnitude());

        if (simulator.getQuakeLocation() != null) {
            view.showQuakeLocation(simulator.getQuakeLocation());
        }
        if (simulator.getUserLocation() != null) {
            view.showUserLocation(simulator.getUserLocation());
        }

        // Markers, distance and the quake circle draw on the map, so they wait for this callback.
        view.loadMap(() -> {

            Double userLat = simulator.getUserLat();
            Double userLng = simulator.getUserLng();
            if (coordinatesValid(userLat, userLng)) {
                view.showUserLocationMarker(userLat, userLng);
            }
            Double quakeLocationLat = simulator.getQuakeLat();
            Double quakeLocationLng = simulator.getQuakeLng();
            if (coordinatesValid(quakeLocationLat, quakeLocationLng)) {
                view.showQuakeLocationMarker(quakeLocationLat, quakeLocationLng);
            }

            // Any running animation is stopped before the derived values are recomputed, so the
            // view restarts from a consistent state.
            stopSimulation();
            simulatorDataChanged(simulator);

            // only here we can set it on
            view.setSimulateButtonEnable(true);
        });

        // Historical quake picks arrive through the event bus and are handled on the main thread
        // because the handler updates the view. A picked quake replaces the quake place,
        // coordinates and magnitude, but not the user location.
        Subscription subscription = eventBus.observe(HistoricalQuakeEvent.class)
                .observeOn(schedulerMainThread())
                .subscribe(event -> {
                    Quake quake = event.getQuake();
                    DistanceUnits du = preferences.getSettings().getDistanceUnits();
                    simulator.setQuakeLocation(quake.getPlace(du));
                    simulator.setQuakeLat(quake.getLatitude());
                    simulator.setQuakeLng(quake.getLongitude());
                    simulator.setMagnitude(quake.getMagnitude());

                    view.showQuakeLocation(simulator.getQuakeLocation());
                    view.showQuakeLocationMarker(simulator.getQuakeLat(), simulator.getQuakeLng());

                    stopSimulation();
                    simulatorDataChanged(simulator);
                }, logErrorAction());
        compositeSubscription.add(subscription);
    }

    @Override
    public void stopPresenting() {
        // The animation and recording are halted before the subscriptions and the location flow
        // are torn down.
        view.stopSimulation();
        view.stopRecordingIfNeed();
        compositeSubscription.unsubscribe();
        locationFlow.destroy();
        RxUtils.unsubscribe(placePickerSubscription);
    }

    @Override
    public void onSimulateClicked() {
        // A second click on a running simulation stops it and redraws the full circle at its
        // maximum radius.
        if (simulatorRunning) {
            stopSimulation();
            simulatorDataChanged(simulator);
        } else {
            // Both location checks run, so a simulator missing both places shows both errors and
            // does not start.
            if (validateLocations(simulator)) {
                analytics.logCustom(Analytics.CUSTOM_SIMULATOR_STARTED);
                simulatorRunning = true;

                view.showStopButton();

                // The circle starts at radius 0 and the view grows it to the maximum radius at the
                // quake speed.
                view.drawQuakeCircleOnMap(simulator.getMagnitude(), 0D);
                double maxRadius = calculator.calculateMaxRadius(simulator.getMagnitude());
                view.startSimulation(maxRadius, SimulationCalculator.QUAKE_SPEED_KM_PER_SEC);
            }
        }
    }

    @Override
    public void onShareClicked() {
        view.showShareDialog();
    }

    @Override
    public void onSimulationUpdate(double waveRadius) {
        // The user feels the quake only when the maximum radius reaches their distance; otherwise
        // the feel text is zeroed on every update.
        if (calculator.calculateMaxRadius(simulator.getMagnitude()) >= simulator.getDistance()) {
            // Remaining distance over speed 3 gives seconds left, truncated; for example distance
            // 30 and wave radius 12 give 6, later turned into 6000 ms. It is clamped at 0 once the wave
            // has passed the user.
            long secondsLeft = (long) ((simulator.getDistance() - waveRadius)
                    / SimulationCalculator.QUAKE_SPEED_KM_PER_SEC);
            if (secondsLeft < 0) {
                secondsLeft = 0;
            }
            Double quakeLat = simulator.getQuakeLat();
            Double quakeLng = simulator.getQuakeLng();
            Double userLat = simulator.getUserLat();
            Double userLng = simulator.getUserLng();
            // Acceleration depends only on the magnitude and the two coordinate pairs, not on the
            // wave radius, so it is the same on every update.
            double userAcceleration = calculator.calculateAcceleration(simulator.getMagnitude(), quakeLat, quakeLng, userLat, userLng);

            view.showFeelText(TimeUnit.SECONDS.toMillis(secondsLeft), userAcceleration);
        } else {
            view.showFeelText(0, 0D);
        }
    }

    @Override
    public void onSimulationFinished() {
        stopSimulation();
    }

    /**
     * Shared by every edit handler: it clears the running flag, stops the view's animation and
     * restores the Simulate button, even when nothing was running.
     */
    void stopSimulation() {
        simulatorRunning = false;
        view.stopSimulation();
        view.showSimulateButton();
    }

    @Override
    public void onUserLocationClicked() {
        if (playServices.available()) {
            // The request code lets the picker result for the user location be told apart from the
            // quake pick.
            placePickerSubscription = navigator.openPlacePicker(RequestCode.PLACE_PICKER_SIMULATOR_USER)
                    .map(PlacePickerEvent::getPlaceData)
                    .subscribe(placeData -> {
                        // Null place data leaves the simulator unchanged, but the subscription is
                        // still ended below.
                        if (placeData != null) {
                            simulator.setUserLat(placeData.getLatitude());
                            simulator.setUserLng(placeData.getLongitude());
                            simulator.setUserLocation(placeData.getAddress());
                            view.showUserLocation(simulator.getUserLocation());
                            view.showUserLocationMarker(simulator.getUserLat(), simulator.getUserLng());

                            stopSimulation();
                            simulatorDataChanged(simulator);
                        }
                        // Unsubscribing after the first result means each picker opening applies
                        // at most one place.
                        RxUtils.unsubscribe(placePickerSubscription);
                    }, error -> {
                        RxUtils.unsubscribe(placePickerSubscription);
                        logError(error);
                    });
        } else {
            // Without Play Services the picker is not opened and the error resolution is started
            // instead.
            playServices.resolveError();
        }
    }

    @Override
    public void onQuakeLocationClicked() {
        view.showQuakeTypeDialog();
    }

    private void showQuakePlacePicker() {
        if (playServices.available()) {
            placePickerSubscription = navigator.openPlacePicker(RequestCode.PLACE_PICKER_SIMULATOR_QUAKE)
                    .map(PlacePickerEvent::getPlaceData)
                    .subscribe(placeData -> {
                        if (placeData != null) {
                            simulator.setQuakeLat(placeData.getLatitude());
                            simulator.setQuakeLng(placeData.getLongitude());
                            simulator.setQuakeLocation(placeData.getAddress());
                            view.showQuakeLocation(simulator.getQuakeLocation());
                            view.showQuakeLocationMarker(simulator.getQuakeLat(), simulator.getQuakeLng());

                            stopSimulation();
                            simulatorDataChanged(simulator);
                        }
                        RxUtils.unsubscribe(placePickerSubscription);
                    }, error -> {
                        RxUtils.unsubscribe(placePickerSubscription);
                        logError(error);
                    });
        } else {
            playServices.resolveError();
        }
    }

    @Override
    public void onQuakeTypeSelected(QuakeType quakeType) {
        // Historical quakes are looked up around the user's coordinates, so those must be set
        // first; any other type opens the place picker for the quake location.
        if (QuakeType.HISTORICAL == quakeType) {
            Double userLat = simulator.getUserLat();
            Double userLng = simulator.getUserLng();
            if (coordinatesValid(userLat, userLng)) {
                navigator.openHistoricalQuakesScreen(userLat, userLng);
            } else {
                view.showEmptyUserLocationError();
            }
        } else {
            showQuakePlacePicker();
        }
    }

    @Override
    public void onUseCurrentLocationClicked() {
        locationFlow.findCurrentPlace(new LocationFlow.CallbackAdapter() {

            @Override
            public void internetConnectionNotAvailable() {
                view.showNoInternetError();
            }

            @Override
            public void onLocationLoadingStarted() {
                view.showLocationLoadingDialog();
                // The send-location service is started as soon as location loading begins, before
                // a result is known.
                serviceManager.startSendLocationService();
            }

            @Override
            public void onLocationLoadingFinished(PlaceData placeData) {
                // The found place overwrites the user address and coordinates together, so the two
                // never come from different places.
                simulator.setUserLat(placeData.getLatitude());
                simulator.setUserLng(placeData.getLongitude());
                simulator.setUserLocation(placeData.getAddress());
                String address = simulator.getUserLocation();
                Double userLat = simulator.getUserLat();
                Double userLng = simulator.getUserLng();

                view.hideProgressDialog();
                view.showUserLocation(address);
                view.showUserLocationMarker(userLat, userLng);

                // remembered as the default user location for new simulators
                preferences.setSimulatorUserAddress(new SimulatorUserAddress(userLat, userLng, address));

                stopSimulation();
                simulatorDataChanged(simulator);
            }

            @Override
            public void onError() {
                // The error is shown before the loading dialog is hidden.
                view.showLocationLoadingError();
                view.hideProgressDialog();
            }
        });
    }

    @Override
    public void onMagnitudeClicked() {
        view.showMagnitudeDialog();
    }

    @Override
    public void onMagnitudeItemSelected(MagnitudeFilter selectedItem) {
        // The magnitude comes from the selected filter's value, and the circle and feel text are
        // redrawn for it.
        simulator.setMagnitude(selectedItem.getValue());

        stopSimulation();
        simulatorDataChanged(simulator);
    }

    @Override
    public void onBackClicked() {
        navigator.exitFromCurrentScreen();
    }

    @Override
    public void onDoneClicked() {
        // Saving uses the same location checks as Simulate, so an incomplete simulator is never
        // stored.
        if (validateLocations(simulator)) {
            // Only the first save gets a random UUID and a creation time; later edits keep both,
            // so updateSimulator receives the same id each time.
            if (simulator.getId() == null) {
                simulator.setId(UUID.randomUUID().toString());
                simulator.setCreatedAt(System.currentTimeMillis());
            }

            view.showSavingSimulatorDialog();

            // The save runs on the IO scheduler and its result on the main thread. The screen
            // exits only on success; on error it stays open with a toast, so the user can try
            // again.
            simulatorDataSource.updateSimulator(simulator)
                    .subscribeOn(schedulerIO())
                    .observeOn(schedulerMainThread())
                    .subscribe(s -> {
                        analytics.logCustom(Analytics.CUSTOM_SIMULATOR_CREATED);
                        view.hideProgressDialog();
                        navigator.exitFromCurrentScreen();
                    }, error -> {
                        logError(error);
                        view.hideProgressDialog();
                        view.showSimulatorNotSavedToast();
                    });
        }
    }

    @Override
    public void onDeleteClicked() {
        // The current id is deleted; the action is offered only when startPresenting found a
        // non-null id. The screen exits only after a successful delete.
        simulatorDataSource.deleteSimulator(simulator.getId())
                .subscribeOn(schedulerIO())
                .observeOn(schedulerMainThread())
                .subscribe(deleted -> {
                    analytics.logCustom(Analytics.CUSTOM_SIMULATOR_REMOVED);
                    navigator.exitFromCurrentScreen();
                }, error -> {
                    logError(error);
                    view.showSimulatorNotDeletedToast();
                });
    }

    /**
     * Distance, running time and feel text are recomputed only when both coordinate pairs are set;
     * otherwise they keep their earlier values. The quake circle and magnitude are redrawn in
     * every case.
     */
    void simulatorDataChanged(Simulator simulator) {
        Double userLat = simulator.getUserLat();
        Double userLng = simulator.getUserLng();
        Double quakeLat = simulator.getQuakeLat();
        Double quakeLng = simulator.getQuakeLng();
        if (coordinatesValid(userLat, userLng) && coordinatesValid(quakeLat, quakeLng)) {
            Float distance = LocationUtils.distanceBetweenKM(userLat, userLng, quakeLat, quakeLng);
            // A null distance from LocationUtils is stored as 0 km.
            if (distance == null) {
                distance = 0F;
            }
            simulator.setDistance(distance);
            // The running time is stored on the simulator, so a later save keeps it together with
            // the distance.
            simulator.setTimeMillis(calculator.calculateQuakeRunningTime(simulator.getMagnitude(), distance));

            view.showDistance(distance);

            // A running time of -1 zeroes the feel text, the same display onSimulationUpdate uses
            // when the wave cannot reach the user.
            if (simulator.getTimeMillis() == -1) {
                view.showFeelText(0, 0D);
            } else {
                double userAcceleration = calculator.calculateAcceleration(simulator.getMagnitude(), quakeLat, quakeLng, userLat, userLng);
                view.showFeelText(simulator.getTimeMillis(), userAcceleration);
            }
        }

        double maxRadius = calculator.calculateMaxRadius(simulator.getMagnitude());
        view.drawQuakeCircleOnMap(simulator.getMagnitude(), maxRadius);
        view.showMagnitude(simulator.getMagnitude());
    }

    @Override
    public void onShareTextClicked() {
        navigator.shareSimulator();
    }

    @Override
    public void onShareImageClicked() {
        // The screenshot is taken on the IO scheduler and handed to the share action on the main
        // thread; on failure an error is shown and logged.
        view.takeScreenshot()
                .observeOn(schedulerMainThread())
                .subscribeOn(schedulerIO())
                .subscribe(navigator::shareImage, error -> {
                    view.showTakingScreenshotError();
                    logError(error);
                });
    }

    @Override
    public void onShareVideoClicked() {
        // The share button is swapped for a stop-recording button until the user stops recording
        // or recording fails.
        view.hideShareButton();
        view.showStopRecordingButton();
        view.startVideoRecording();
    }

    @Override
    public void onStopVideoClicked() {
        view.hideStopRecordingButton();
        view.showShareButton();

        // The Uri returned when recording stops is shared directly.
        Uri contentUri = view.stopVideoRecording();
        navigator.shareVideo(contentUri);
    }

    @Override
    public void onVideoRecordingError() {
        // Undoes the button swap made when recording started, then reports the failure.
        view.hideStopRecordingButton();
        view.showShareButton();
        view.showVideoRecordingError();
    }

    /**
     * Only the address strings are checked, not the coordinates. Both checks always run, so both
     * errors can appear together.
     */
    private boolean validateLocations(Simulator simulator) {
        boolean validate = true;

        boolean emptyUserLocation = simulator.getUserLocation() == null;
        boolean emptyQuakeLocation = simulator.getQuakeLocation() == null;
        if (emptyUserLocation) {
            view.showEmptyUserLocationError();
            validate = false;
        }
        if (emptyQuakeLocation) {
            view.showEmptyQuakeLocationError();
            validate = false;
        }

        return validate;
    }

    private Simulator createSimulator() {
        // Null extras mean the screen was opened to create a new simulator.
        Simulator simulator = view.getSimulatorFromExtras();

        if (simulator == null) {
            analytics.logContentView(Analytics.SCREEN_NEW_SIMULATOR);
            simulator = Simulator.newInstance();
            simulator.setMagnitude(DEFAULT_MAGNITUDE);
        } else {
            analytics.logContentView(Analytics.SCREEN_EDIT_SIMULATOR);
        }

        // The remembered address fills only what is missing. The address string is set when it is
        // null, and both coordinates are replaced together when either one is null.
        SimulatorUserAddress simulatorUserAddress = preferences.getSimulatorUserAddress();
        if (simulatorUserAddress != null) {
            if (simulator.getUserLocation() == null) {
                simulator.setUserLocation(simulatorUserAddress.getAddress());
            }
            if (!coordinatesValid(simulator.getUserLat(), simulator.getUserLng())) {
                simulator.setUserLat(simulatorUserAddress.getLat());
                simulator.setUserLng(simulatorUserAddress.getLng());
            }
        }
        return simulator;
    }

    /**
     * Only null is rejected; there is no range check, so latitude 0 and longitude 0 count as
     * valid.
     */
    private boolean coordinatesValid(Double lat, Double lng) {
        return lat != null && lng != null;
    }

}
