// Stand-in for the maps library's projection: the region a camera position shows on a map of a
// given size (Web Mercator, the world 256 * 2^zoom dp wide).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double worldDp = 256 * Math.pow(2, camera.zoom);
        double halfLng = widthDp / worldDp * 180;
        double y = mercatorY(camera.target.latitude);
        double halfY = heightDp / worldDp / 2;
        double west = halfLng >= 180 ? -180 : camera.target.longitude - halfLng;
        double east = halfLng >= 180 ? Math.nextDown(180.0) : camera.target.longitude + halfLng;
        return new VisibleRegion(new LatLngBounds(new LatLng(latitude(y - halfY), west),
                new LatLng(latitude(y + halfY), east)));
    }

    /**
     * The latitude's distance from the equator as a share of the world's height.
     */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY * 2 * Math.PI)) - Math.PI / 2);
    }
}
