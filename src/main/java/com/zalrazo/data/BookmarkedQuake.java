/*
 * Holds the nine values of one bookmarked quake as a mutable bean. BookmarkedQuakeDao either
 * builds it through the all-fields constructor or refills an existing one through the setters.
 */
package com.zalrazo.data;

/**
 * Copy of a quake kept in its own BOOKMARKED_QUAKE table, so bookmarks outlive the quake list's
 * clean-up.
 */
public class BookmarkedQuake {
    private String id;
    /**
     * Latitude, longitude, depth and radius are boxed so they can be null. The DAO leaves their
     * REAL columns unbound, so they are stored as NULL, and it reads NULL back as null.
     */
    private Double latitude;
    private Double longitude;
    private Double depth;
    /**
     * Magnitude and time are primitives, matching the NOT NULL MAGNITUDE and TIME columns, so they
     * can never be null.
     */
    private float magnitude;
    private long time;
    private String place;
    private String region;
    private Double radius;

    /**
     * Copies each of the quake's nine values as they are at this moment, so later changes to the
     * Quake object do not reach the bookmark. A null quake throws NullPointerException on the
     * first getter.
     */
    public BookmarkedQuake(Quake quake) {
        this(quake.getId(), quake.getLatitude(), quake.getLongitude(), quake.getDepth(),
                quake.getMagnitude(), quake.getTime(), quake.getPlace(), quake.getRegion(),
                quake.getRadius());
    }

    /**
     * Argument order runs id through radius, the same as the DAO's column order, which readEntity
     * relies on when it passes cursor values by position.
     */
    public BookmarkedQuake(String id, Double latitude, Double longitude, Double depth,
                           float magnitude, long time, String place, String region, Double radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.depth = depth;
        this.magnitude = magnitude;
        this.time = time;
        this.place = place;
        this.region = region;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getDepth() {
        return depth;
    }

    public void setDepth(Double depth) {
        this.depth = depth;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(float magnitude) {
        this.magnitude = magnitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }
}
