/*
 * A mutable holder for one notification's data: position, depth, date, radius, magnitude, two ids,
 * type and place text. Position, depth, date and radius are boxed and may be null, while magnitude
 * reads 0 until it is set. The unit-aware place getter passes the raw place and the chosen units
 * to TextUtils.prepareQuakePlace to produce the display text.
 */
package com.zalrazo.data;

import com.zalrazo.utils.TextUtils;

public class Notification {
    private String id;
    private Double lat;
    private Double lng;
    private Double depth;
    private Long date;
    private Integer radius;
    /**
     * Primitive, unlike the other numeric fields, so it cannot be null and reads 0 until set.
     */
    private float magnitude;
    private String quakeId;
    private String type;
    private String place;
    private String alertLocationId;

    /**
     * Used by newInstance() to make an empty notification that is then filled through setters;
     * every object field starts null.
     */
    private Notification() {
    }

    public static Notification newInstance() {
        return new Notification();
    }

    public Notification(String id, Double lat, Double lng, Double depth, Long date,
                        Integer radius, float magnitude, String quakeId, String type,
                        String place, String alertLocationId) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.depth = depth;
        this.date = date;
        this.radius = radius;
        this.magnitude = magnitude;
        this.quakeId = quakeId;
        this.type = type;
        this.place = place;
        this.alertLocationId = alertLocationId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getDepth() {
        return depth;
    }

    public void setDepth(Double depth) {
        this.depth = depth;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(float magnitude) {
        this.magnitude = magnitude;
    }

    public String getQuakeId() {
        return quakeId;
    }

    public void setQuakeId(String quakeId) {
        this.quakeId = quakeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlace() {
        return place;
    }

    /**
     * Returns whatever TextUtils.prepareQuakePlace builds from the stored place and the given
     * units; the plain getPlace() above returns the raw stored text unchanged.
     */
    public String getPlace(DistanceUnits distanceUnits) {
        return TextUtils.prepareQuakePlace(getPlace(), distanceUnits);
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAlertLocationId() {
        return alertLocationId;
    }

    public void setAlertLocationId(String alertLocationId) {
        this.alertLocationId = alertLocationId;
    }
}
