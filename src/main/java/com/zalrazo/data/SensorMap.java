package com.zalrazo.data;

/**
 * Centre of the sensor coverage map, kept in preferences; address is null after the map is moved
 * by hand.
 */
public class SensorMap {
    /**
     * Lat and lng are primitives and read 0,0 when unset, so only address can be null.
     */
    private double lat;
    private double lng;
    private String address;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
