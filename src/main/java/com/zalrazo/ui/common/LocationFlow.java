/*
 * Gets the device's current position or place for one Callback, checking in order network (place
 * only), location permission and location settings, and asking the user for whatever is missing
 * before loading. The fix comes from locationManager on the IO scheduler with a 20 second limit;
 * for a place it is handed to getCurrentPlace, for a plain location it is wrapped in PlaceData.
 * Results from the Rx chains reach the callback on the main thread. Each step keeps its own
 * Subscription so destroy can cancel whatever is still pending, and each handler releases its
 * subscription after its first event or error.
 */
package com.zalrazo.ui.common;

import com.zalrazo.Destroyable;
import com.zalrazo.data.PlaceData;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.managers.LocationManager;
import com.zalrazo.managers.PermissionManager;
import com.zalrazo.rx.RxUtils;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class LocationFlow implements Destroyable {

    /**
     * Seconds that getCurrentLocation may take to emit before the chain fails with a timeout,
     * which ends in onError.
     */
    private static final int TIMEOUT = 20;

    private final DeviceManager deviceManager;
    private final PermissionManager permissionManager;
    private final LocationManager locationManager;

    private Subscription permissionSubscription;
    private Subscription locationSettingsSubscription;
    private Subscription locationSubscription;
    /**
     * Replaced by each find call and read by every later step, so a second find call before the
     * first finishes sends the first lookup's results to the new callback.
     */
    private Callback callback;

    public LocationFlow(DeviceManager deviceManager,
                        PermissionManager permissionManager,
                        LocationManager locationManager) {
        this.deviceManager = deviceManager;
        this.permissionManager = permissionManager;
        this.locationManager = locationManager;
    }

    public void findCurrentLocation(Callback callback) {
        this.callback = callback;
        // Permission is checked before settings; a missing permission starts
        // requestLocationPermission, which goes on to settings and loading itself.
        if (!permissionManager.hasLocationPermission()) {
            requestLocationPermission(false);
        } else {
            if (!deviceManager.isLocationAvailable()) {
                requestLocationSettings(false);
            } else {
                loadLocation();
            }
        }
    }

    /**
     * Unlike findCurrentLocation, this checks the network first; when offline it reports
     * internetConnectionNotAvailable and asks for no permission or settings.
     */
    public void findCurrentPlace(Callback callback) {
        this.callback = callback;
        if (!deviceManager.isNetworkAvailable()) {
            callback.internetConnectionNotAvailable();
        } else if (!permissionManager.hasLocationPermission()) {
            requestLocationPermission(true);
        } else {
            if (!deviceManager.isLocationAvailable()) {
                requestLocationSettings(true);
            } else {
                loadPlace();
            }
        }
    }

    @Override
    public void destroy() {
        RxUtils.unsubscribe(permissionSubscription);
        RxUtils.unsubscribe(locationSettingsSubscription);
        RxUtils.unsubscribe(locationSubscription);
    }

    /**
     * The place flag is carried through the permission and settings requests so that the same
     * loader, loadPlace or loadLocation, runs once everything is allowed.
     */
    void requestLocationPermission(boolean place) {
        permissionSubscription = permissionManager.requestLocationPermission(10)
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> {
                    // A grant with location turned off chains into requestLocationSettings with
                    // the same flag rather than loading at once.
                    if (event.isPermissionGranted()) {
                        if (deviceManager.isLocationAvailable()) {
                            if (place) {
                                loadPlace();
                            } else {
                                loadLocation();
                            }
                        } else {
                            requestLocationSettings(place);
                        }
                    } else {
                        callback.onPermissionDeclined();
                    }
                    RxUtils.unsubscribe(permissionSubscription);
                }, e -> {
                    callback.onError();
                    RxUtils.logError(e);
                    RxUtils.unsubscribe(permissionSubscription);
                });
    }

    /**
     * Ends in loadPlace or loadLocation when the user turns location on, otherwise in
     * onLocationSettingsDeclined; an error reports onError and is logged.
     */
    void requestLocationSettings(boolean place) {
        locationSettingsSubscription = locationManager.requestLocationSettings(130)
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> {
                    if (event.isTurnedOn()) {
                        if (place) {
                            loadPlace();
                        } else {
                            loadLocation();
                        }
                    } else {
                        callback.onLocationSettingsDeclined();
                    }
                    RxUtils.unsubscribe(locationSettingsSubscription);
                }, e -> {
                    callback.onError();
                    RxUtils.logError(e);
                    RxUtils.unsubscribe(locationSettingsSubscription);
                });
    }

    void loadPlace() {
        // Reported before subscribing, on the calling thread, so the start signal comes before any
        // result.
        callback.onLocationLoadingStarted();
        // An earlier lookup still running is dropped, so destroy can cancel the one kept here.
        RxUtils.unsubscribe(locationSubscription);
        // The timeout sits before flatMap, so it limits only the wait for the location fix; the
        // getCurrentPlace lookup that follows is not bounded by it.
        locationSubscription = locationManager.getCurrentLocation(true)
                .timeout(TIMEOUT, TimeUnit.SECONDS)
                .flatMap(locationManager::getCurrentPlace)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(data -> {
                    callback.onLocationLoadingFinished(data);
                    RxUtils.unsubscribe(locationSubscription);
                }, e -> {
                    callback.onError();
                    RxUtils.logError(e);
                    RxUtils.unsubscribe(locationSubscription);
                });
    }

    void loadLocation() {
        callback.onLocationLoadingStarted();
        // As in loadPlace, a pending lookup is cancelled so only one location subscription is kept
        // for destroy.
        RxUtils.unsubscribe(locationSubscription);
        locationSubscription = locationManager.getCurrentLocation(true)
                .timeout(TIMEOUT, TimeUnit.SECONDS)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(location -> {
                    // Only coordinates are known here, so the first PlaceData argument stays null
                    // and lat/lng are copied from the fix.
                    PlaceData data = new PlaceData(null, location.getLat(), location.getLng());
                    callback.onLocationLoadingFinished(data);
                    RxUtils.unsubscribe(locationSubscription);
                }, e -> {
                    callback.onError();
                    RxUtils.logError(e);
                    RxUtils.unsubscribe(locationSubscription);
                });
    }

    /**
     * Receives the outcome of a find call: a declined step, missing network, an error, or the
     * loaded PlaceData after a start signal.
     */
    public interface Callback {

        void onPermissionDeclined();

        void onLocationSettingsDeclined();

        void internetConnectionNotAvailable();

        void onError();

        void onLocationLoadingFinished(PlaceData data);

        void onLocationLoadingStarted();
    }

    /**
     * Empty implementations, so a caller overrides only the callbacks it needs.
     */
    public static class CallbackAdapter implements Callback {

        @Override
        public void onPermissionDeclined() {

        }

        @Override
        public void onLocationSettingsDeclined() {

        }

        @Override
        public void internetConnectionNotAvailable() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onLocationLoadingFinished(PlaceData data) {

        }

        @Override
        public void onLocationLoadingStarted() {

        }
    }

}
