/*
 * Converts between kilometers, miles and meters with fixed factors. Miles are converted back by
 * dividing by the same factor, so 10 km gives 6.21371 miles and back again.
 */
package com.zalrazo.utils;

public final class UnitUtils {

  private static final double MILES_IN_KILOMETER = 0.621371;
  static final int METERS_IN_KILOMETER = 1000;

  private UnitUtils() {
  }

  public static double kilometersToMiles(double km) {
    return km * MILES_IN_KILOMETER;
  }

  public static double milesToKilometers(double miles) {
    return miles / MILES_IN_KILOMETER;
  }

  public static double kmToMeters(double km) {
    return km * METERS_IN_KILOMETER;
  }
}
