/*
 * Declares Rx-based location access: current coordinates, place data from coordinates, and a
 * location-settings request tagged with a request code. Extending Destroyable adds a cleanup hook.
 */
package com.zalrazo.managers;

import com.zalrazo.Destroyable;
import com.zalrazo.data.LatLng;
import com.zalrazo.data.PlaceData;
import com.zalrazo.evenbus.events.LocationEvent;

import rx.Observable;

public interface LocationManager extends Destroyable {
    Observable<LatLng> getCurrentLocation(boolean allowUseLastLocation);

    Observable<PlaceData> getCurrentPlace(LatLng location);

    Observable<LocationEvent> requestLocationSettings(int requestCode);
}
