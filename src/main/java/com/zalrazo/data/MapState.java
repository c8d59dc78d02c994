package com.zalrazo.data;

/**
 * Camera of the quake map, kept in preferences so the map reopens where it was left.
 */
public class MapState {
    /**
     * Unset fields read as zoom 0 at latitude 0, longitude 0. A fresh instance therefore points at
     * a real spot rather than at no position.
     */
    private float zoom;
    private double latitude;
    private double longitude;

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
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
