/*
 * Mutable bean describing the registered device: its identity, position, device details and push
 * token. It also holds separate enabled and muted flags for two kinds of alert.
 */
package com.zalrazo.data;

/**
 * This device as registered on the server, kept in preferences as JSON. hostId is the number the
 * server's sensor paths use; "global" alerts are the server's "major type" alerts.
 */
public class Sensor {
    /**
     * The id is a String and is separate from the numeric hostId.
     */
    private String id;
    private String name;
    /**
     * Coordinates and hostId are boxed, so they can be absent and read as null rather than 0.
     * Callers that unbox them must check for null first.
     */
    private Double lat;
    private Double lng;
    private Long hostId;
    private String deviceType;
    private String deviceModel;
    /**
     * A plain field; this class does not refresh or validate the token.
     */
    private String gcmToken;
    /**
     * Each alert kind has two independent flags, enabled and muted, and all four are false on a
     * new Sensor. Nothing here ties muted to enabled, so a muted but disabled state can be
     * represented.
     */
    private boolean aroundMeAlertEnabled;
    private boolean aroundMeAlertMuted;
    private boolean globalAlertEnabled;
    private boolean globalAlertMuted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public boolean isAroundMeAlertEnabled() {
        return aroundMeAlertEnabled;
    }

    public void setAroundMeAlertEnabled(boolean aroundMeAlertEnabled) {
        this.aroundMeAlertEnabled = aroundMeAlertEnabled;
    }

    public boolean isAroundMeAlertMuted() {
        return aroundMeAlertMuted;
    }

    public void setAroundMeAlertMuted(boolean aroundMeAlertMuted) {
        this.aroundMeAlertMuted = aroundMeAlertMuted;
    }

    public boolean isGlobalAlertEnabled() {
        return globalAlertEnabled;
    }

    public void setGlobalAlertEnabled(boolean globalAlertEnabled) {
        this.globalAlertEnabled = globalAlertEnabled;
    }

    public boolean isGlobalAlertMuted() {
        return globalAlertMuted;
    }

    public void setGlobalAlertMuted(boolean globalAlertMuted) {
        this.globalAlertMuted = globalAlertMuted;
    }
}
