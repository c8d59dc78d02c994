/*
 * Mutable bean for one simulation run: the named quake and user locations with their coordinates,
 * the magnitude, the computed arrival time and distance, and a creation timestamp.
 * SimulatorRepository sorts on that timestamp, newest first.
 */
package com.zalrazo.data;

/**
 * A saved quake simulation, stored in the SIMULATOR table and passed between screens as JSON;
 * timeMillis is -1 when the quake does not reach the user.
 */
public class Simulator {
    /**
     * This id is what SimulatorRepository passes to deleteByKey. Saving a Simulator through
     * insertOrReplace with an id already in the table replaces that row.
     */
    private String id;
    private String quakeLocation;
    private String userLocation;
    /**
     * Coordinates are boxed so they may be null. Magnitude, timeMillis, distance and createdAt are
     * primitives that stay 0 on an instance from newInstance until set.
     */
    private Double quakeLat;
    private Double quakeLng;
    private Double userLat;
    private Double userLng;
    private float magnitude;
    /**
     * Because -1 marks a user the quake does not reach, code that formats this value must check
     * for -1 before treating it as a duration.
     */
    private long timeMillis;
    private double distance;
    /**
     * This is the only sort key in loadSimulators, so two runs with the same value come back in no
     * defined order relative to each other.
     */
    private long createdAt;

    /**
     * Reachable only through newInstance. It leaves every object field null until the setters fill
     * it.
     */
    private Simulator() {
    }

    public static Simulator newInstance() {
        return new Simulator();
    }

    public Simulator(String id, String quakeLocation, String userLocation, Double quakeLat,
                     Double quakeLng, Double userLat, Double userLng, float magnitude,
                     long timeMillis, double distance, long createdAt) {
        this.id = id;
        this.quakeLocation = quakeLocation;
        this.userLocation = userLocation;
        this.quakeLat = quakeLat;
        this.quakeLng = quakeLng;
        this.userLat = userLat;
        this.userLng = userLng;
        this.magnitude = magnitude;
        this.timeMillis = timeMillis;
        this.distance = distance;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuakeLocation() {
        return quakeLocation;
    }

    public void setQuakeLocation(String quakeLocation) {
        this.quakeLocation = quakeLocation;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public Double getQuakeLat() {
        return quakeLat;
    }

    public void setQuakeLat(Double quakeLat) {
        this.quakeLat = quakeLat;
    }

    public Double getQuakeLng() {
        return quakeLng;
    }

    public void setQuakeLng(Double quakeLng) {
        this.quakeLng = quakeLng;
    }

    public Double getUserLat() {
        return userLat;
    }

    public void setUserLat(Double userLat) {
        this.userLat = userLat;
    }

    public Double getUserLng() {
        return userLng;
    }

    public void setUserLng(Double userLng) {
        this.userLng = userLng;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(float magnitude) {
        this.magnitude = magnitude;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
