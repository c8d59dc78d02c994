/*
 * A mutable bean for one alert's settings. Callers either pass all twelve values to newInstance or
 * start from an empty instance and fill it through setters. The Context-based factories build
 * three preset alerts whose text comes from string resources. equals and hashCode compare every
 * field, so two alerts match only when all of their values match.
 */
package com.zalrazo.data;

import android.content.Context;

import com.zalrazo.R;

public class Alert {
    /**
     * The stored id string is DEFAULT_ALERT_ID, not the constant's own name, so any id compared
     * against saved alerts must use this value.
     */
    public static final String EARLY_WARNING_ALERT_ID = "DEFAULT_ALERT_ID";
    public static final String AROUND_ME_ALERT_ID = "AROUND_ME_ALERT_ID";
    public static final String GLOBAL_ALERT_ID = "GLOBAL_ALERT_ID";
    /**
     * Type strings; each of the three preset factories below uses NORMAL_ALERT_TYPE.
     */
    public static final String NORMAL_ALERT_TYPE = "ALERT_NORMAL";
    public static final String LOUD_ALERT_TYPE = "ALERT_LOUD";

    private String id;
    private String title;
    private String address;
    private String type;
    /**
     * Boxed so that a missing position can be null; each preset factory leaves both coordinates
     * null.
     */
    private Double latitude;
    private Double longitude;
    private boolean isOn;
    private long createdAt;
    private boolean isModified;
    private float magnitude;
    private int radius;
    private boolean isMuted;

    /**
     * Leaves every field at its Java default: null strings and coordinates, false flags and zero
     * numbers. It is reached from outside only through newInstance().
     */
    private Alert() {
    }

    public Alert(String id, String title, String address, String type,
                 Double latitude, Double longitude, boolean isOn, long createdAt,
                 boolean isModified, float magnitude, int radius, boolean isMuted) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isOn = isOn;
        this.createdAt = createdAt;
        this.isModified = isModified;
        this.magnitude = magnitude;
        this.radius = radius;
        this.isMuted = isMuted;
    }

    public static Alert newInstance(String id, String title, String address, String type,
                                    Double latitude, Double longitude, boolean isOn, long createdAt,
                                    boolean isModified, float magnitude, int radius, boolean isMuted) {
        return new Alert(id, title, address, type, latitude, longitude, isOn, createdAt,
                isModified, magnitude, radius, isMuted);
    }

    public static Alert newInstance() {
        return new Alert();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getIsModified() {
        return isModified;
    }

    public void setIsModified(boolean isModified) {
        this.isModified = isModified;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(float magnitude) {
        this.magnitude = magnitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * isMuted/setMuted and getIsMuted/setIsMuted both read and write this same field, so either
     * pair can be used.
     */
    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    /**
     * Always on, with null coordinates and zero createdAt, magnitude and radius. The title and
     * location are resolved from the Context's string resources at call time, so they follow the
     * current resource configuration.
     */
    public static Alert createEarlyWarningAlert(Context context) {
        return newInstance(EARLY_WARNING_ALERT_ID,
                context.getString(R.string.alerts_default_title),
                context.getString(R.string.alerts_default_location),
                NORMAL_ALERT_TYPE,
                null, null, true, 0, false, 0, 0, false);
    }

    /**
     * Uses the same location string resource as the early-warning alert; only the id, the title
     * and the caller's isOn differ from it.
     */
    public static Alert createAroundMeAlert(Context context, boolean isOn) {
        return newInstance(AROUND_ME_ALERT_ID, context.getString(R.string.alerts_around_me_title),
                context.getString(R.string.alerts_default_location), NORMAL_ALERT_TYPE,
                null, null, isOn, 0, false, 0, 0, false);
    }

    /**
     * Unlike the other two presets, takes its location text from the separate
     * alerts_global_location resource.
     */
    public static Alert createGlobalAlert(Context context, boolean isOn) {
        return newInstance(GLOBAL_ALERT_ID, context.getString(R.string.alerts_global_title),
                context.getString(R.string.alerts_global_location), NORMAL_ALERT_TYPE,
                null, null, isOn, 0, false, 0, 0, false);
    }

    /**
     * Coordinates go through Double.compare, so two NaN values count as equal while 0.0 and -0.0
     * do not; a null coordinate equals only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Alert alert = (Alert) o;

        if (isOn != alert.isOn) return false;
        if (latitude != null ? alert.latitude == null || Double.compare(alert.latitude, latitude) != 0
                : alert.latitude != null) return false;
        if (longitude != null ? alert.longitude == null || Double.compare(alert.longitude, longitude) != 0
                : alert.longitude != null) return false;
        if (createdAt != alert.createdAt) return false;
        if (isModified != alert.isModified) return false;
        if (Float.compare(alert.magnitude, magnitude) != 0) return false;
        if (radius != alert.radius) return false;
        if (isMuted != alert.isMuted) return false;
        if (id != null ? !id.equals(alert.id) : alert.id != null) return false;
        if (title != null ? !title.equals(alert.title) : alert.title != null) return false;
        if (address != null ? !address.equals(alert.address) : alert.address != null)
            return false;
        return type != null ? type.equals(alert.type) : alert.type == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Mixes every field that equals checks with the usual multiply-by-31 scheme, so equal
        // alerts always get equal hashes.
        result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (isOn ? 1 : 0);
        temp = latitude != null ? Double.doubleToLongBits(latitude) : 0L;
        // Folds 64 bits into 32 by XORing the two halves. For example, createdAt 2^32 + 5 becomes
        // (2^32 + 5) ^ 1, and the low int of that is 4.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = longitude != null ? Double.doubleToLongBits(longitude) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (isModified ? 1 : 0);
        // Because -0.0f == +0.0f is true, both zeros hash to 0 while equals still tells them
        // apart; unequal objects may share a hash, so the contract holds.
        result = 31 * result + (magnitude != +0.0f ? Float.floatToIntBits(magnitude) : 0);
        result = 31 * result + radius;
        result = 31 * result + (isMuted ? 1 : 0);
        return result;
    }

    public boolean getIsMuted() {
        return isMuted;
    }

    public void setIsMuted(boolean isMuted) {
        this.isMuted = isMuted;
    }
}
