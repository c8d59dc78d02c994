/*
 * Computes the distance between two latitude/longitude pairs with Location.distanceTo, in meters
 * or kilometers, and returns null when any coordinate is null.
 */
package com.zalrazo.utils;

import android.location.Location;

public final class LocationUtils {

  private LocationUtils() {
  }

  public static Float distanceBetweenKM(Double lat1, Double lon1, Double lat2, Double lon2) {
    Float meters = distanceBetweenM(lat1, lon1, lat2, lon2);
    // Divides by 1000, so 1500 m gives 1.5 km; a null meters value passes through as null.
    return meters != null ? (meters / UnitUtils.METERS_IN_KILOMETER) : null;
  }

  public static Float distanceBetweenM(Double lat1, Double lon1, Double lat2, Double lon2) {
    Float distance = null;
    if (lat1 != null && lon1 != null && lat2 != null && lon2 != null) {
      Location l1 = new Location("GPS");
      Location l2 = new Location("GPS");
      l1.setLatitude(lat1);
      l1.setLongitude(lon1);
      l2.setLatitude(lat2);
      l2.setLongitude(lon2);
      distance = l2.distanceTo(l1);
    }
    return distance;
  }

}
