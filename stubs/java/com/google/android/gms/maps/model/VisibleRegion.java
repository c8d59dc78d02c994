// Stand-in for the maps library's visible region: the bounds the camera shows.
package com.google.android.gms.maps.model;

/**
 * This holds only the bounds; the maps library's also gives the four corner points.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
