package com.zalrazo.data;

/**
 * A location fix in degrees, free of the maps library.
 */
public class LatLng {
    /**
     * Both fields are final and set only by the constructor, so an instance never changes.
     */
    private final double lat;
    private final double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
