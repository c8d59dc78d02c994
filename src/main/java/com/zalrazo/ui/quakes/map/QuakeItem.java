/*
 * Wraps a Quake as a clustering item so the map can place and group it. A quake missing either
 * coordinate is placed at latitude 0, longitude 0 and clusters with any others there.
 */
package com.zalrazo.ui.quakes.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.zalrazo.data.Quake;

public class QuakeItem implements ClusterItem {

    private final Quake quake;

    public QuakeItem(Quake quake) {
        this.quake = quake;
    }

    @Override
    public LatLng getPosition() {
        if (quake.getLatitude() != null && quake.getLongitude() != null) {
            return new LatLng(quake.getLatitude(), quake.getLongitude());
        } else {
            return new LatLng(0, 0);
        }
    }

    public Quake getQuake() {
        return this.quake;
    }
}
