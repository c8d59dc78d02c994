/*
 * Stand-in for the device's geocoding service on the Robolectric host (use it with
 * @Config(shadows = HostGeocoder.class)): a place's address is the one the host was given for the
 * nearest known place within a kilometre (HostGeocoder.place), none elsewhere.
 */
package com.zalrazo.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class HostGeocoder {

    private static final float NEAR_METERS = 1000;
    private static final List<Address> PLACES = new ArrayList<>();

    /** A known place: its position and its address line. */
    public static void place(double lat, double lng, String addressLine) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, addressLine);
        PLACES.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
        Address nearest = null;
        float nearestMeters = NEAR_METERS;
        for (Address place : PLACES) {
            float[] meters = new float[1];
            Location.distanceBetween(lat, lng, place.getLatitude(), place.getLongitude(), meters);
            if (meters[0] <= nearestMeters) {
                nearest = place;
                nearestMeters = meters[0];
            }
        }
        return nearest == null || maxResults < 1 ? Collections.emptyList() : Collections.singletonList(nearest);
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
