/*
 * Models the ground shaking from a simulated quake. It gives the peak acceleration at a distance
 * for a magnitude, and the radius at which that acceleration falls to a fixed floor. It also gives
 * the time a wave moving at a fixed speed needs to reach a point inside that radius.
 */
package com.zalrazo.ui.simulator;

import com.zalrazo.utils.LocationUtils;

public class SimulationCalculator {

    /**
     * This is the acceleration at the edge of the felt area; calculateMaxRadius solves the
     * acceleration formula for R at this value of A.
     */
    private static final double MIN_ACCELERATION= 0.0015;
    public static final double QUAKE_SPEED_KM_PER_SEC = 3;

    public long calculateQuakeRunningTime(float magnitude, double distance) {
        double maxRadius = calculateMaxRadius(magnitude);
        if (distance > maxRadius) {
            // -1 marks a point outside the felt radius, where no arrival time applies.
            return -1;
        } else {
            // The cast truncates toward zero: 10 km / 3 = 3.33 becomes 3 s, which is returned as
            // 3000 ms.
            long runningTimeInSeconds = (long)(distance / QUAKE_SPEED_KM_PER_SEC);
            return runningTimeInSeconds * 1000L; //ms
        }
    }

    /**
     * Formula is as follows:
     * A - acceleration
     * R - distance to epicenter in km
     * M - magnitude
     * <p>
     * A = (0.0069 * e^(1.64*M)) / (R^2 + 1.1*e^(1.1*M))
     */
    public double calculateAcceleration(float magnitude, Double quakeLat, Double quakeLng, Double userLat, Double userLng) {
        // A null distance gives an acceleration of 0.
        Float R = LocationUtils.distanceBetweenKM(quakeLat, quakeLng, userLat, userLng);
        if (R != null) {
            return (0.0069 * Math.exp(1.64 * magnitude)) / (Math.pow(R, 2) + 1.1 * Math.exp(1.1 * magnitude));
        } else {
            return 0;
        }
    }

    // R = sqrt((0.0069 * e^(1.64*M)) / A - 1.1 * e^(1.1*M))
    public double calculateMaxRadius(float magnitude) {
        // If the value under the root is negative, Math.sqrt returns NaN.
        return Math.sqrt((0.0069 * Math.exp(1.64 * magnitude)) / MIN_ACCELERATION - 1.1 * Math.exp(1.1 * magnitude));
    }
}
