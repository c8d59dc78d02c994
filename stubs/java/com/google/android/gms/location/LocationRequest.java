// Stand-in for Play services' location request: how many updates to deliver.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /**
     * Every enabled provider of Android's LocationManager is asked, whatever the priority.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
