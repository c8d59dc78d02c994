// Stand-in for the maps library's camera update factory. Zoom z shows the world 256 * 2^z dp
// wide (Web Mercator).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, Math.max(0, current.zoom - 1)));
    }

    /**
     * Fits the bounds into the map's size, less the padding on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // A map that has not been laid out gives a NaN zoom here. The real factory's update throws
        // IllegalStateException instead.
        return new CameraUpdate((current, width, height, density) ->
                fit(bounds, width - 2 * padding, height - 2 * padding, density));
    }

    /**
     * Fits the bounds into an area of the given size in pixels, less the padding on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight, density) ->
                fit(bounds, width - 2 * padding, height - 2 * padding, density));
    }

    private static CameraPosition fit(LatLngBounds bounds, int widthPx, int heightPx, float density) {
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360;
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double zoomX = log2(widthPx / density / 256 / (lngSpan / 360));
        double zoomY = log2(heightPx / density / 256 / (north - south));
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng center = new LatLng(Projection.latitude((south + north) / 2),
                bounds.southwest.longitude + lngSpan / 2);
        return new CameraPosition(center, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
