/*
 * Mutable holder of a place's address and coordinates. The coordinates are primitive doubles, so
 * an unset place reads as 0, 0 rather than null.
 */
package com.zalrazo.data;

/**
 * A picked or located place; address is null when only the coordinates are known.
 */
public class PlaceData {
    private String address;
    private double latitude;
    private double longitude;

    /**
     * Leaves address null and both coordinates at 0.0 until the setters fill them.
     */
    public PlaceData() {
    }

    public PlaceData(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
