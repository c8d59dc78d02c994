/*
 * Immutable event pairing a request code with a PlaceData value, so subscribers can tell which
 * request the place answers.
 */
package com.zalrazo.evenbus.events;

import com.zalrazo.data.PlaceData;

public class PlacePickerEvent {

    private final int requestCode;
    private final PlaceData placeData;

    public PlacePickerEvent(int requestCode, PlaceData placeData) {
        this.requestCode = requestCode;
        this.placeData = placeData;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public PlaceData getPlaceData() {
        return placeData;
    }
}
