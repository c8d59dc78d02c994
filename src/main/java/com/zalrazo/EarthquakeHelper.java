package com.zalrazo;

import com.zalrazo.data.Quake;
import com.zalrazo.utils.TimeUtils;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

/**
 * Estimates distance to a quake and how long before its waves reach a point.
 */
public class EarthquakeHelper {
    /**
     * Used to turn metres into seconds of travel.
     */
    public static final long WAVE_SPEED = 3000; // In metres per second
    /**
     * Seconds; larger offsets between device clock and quake time are ignored.
     */
    public static final double MAXIMAL_TIME_DIFFERENCE_FOR_DEVICE = 60;

    private Quake earthquake;

    /**
     * Distance to earthquake from measure point in meters
     */
    private float distanceToEarthquake;

    public EarthquakeHelper(Quake earthquake) {
        this.earthquake = earthquake;
    }

    public EarthquakeHelper() {

    }

    /**
     * distanceMeters is a distance in metres; null gives 0. Example: 30000 m at 3000 m/s, quake 4 s ago,
     * gives 10 - 4 = 6 seconds. The result may be negative once the waves have passed.
     */
    public int getSecondsBeforeStrike(Double distanceMeters) {
        int seconds = 0;
        if (distanceMeters != null) {
            // Seconds elapsed since the quake, by the corrected real time.
            double difference = (TimeUtils.getRealTime() - earthquake.getTime()) / 1000.0;
            if (difference > MAXIMAL_TIME_DIFFERENCE_FOR_DEVICE || difference < -MAXIMAL_TIME_DIFFERENCE_FOR_DEVICE) {
                // Time difference beyond MAXIMAL_TIME_DIFFERENCE_FOR_DEVICE seconds is treated as clock skew and ignored
                difference = 0;
            }
            // Cast truncates toward zero, so 6.9 becomes 6.
            seconds = (int) (distanceMeters / WAVE_SPEED - (difference));
        }
        return seconds;
    }

    /**
     * Great-circle distance in metres by the haversine formula; any missing coordinate gives 0.
     * Needs a quake set first.
     */
    public double calculateDistance(Double longitude, Double latitude) {
        Double earthquakeLatitude = earthquake.getLatitude();
        Double earthquakeLongitude = earthquake.getLongitude();
        if (longitude == null || latitude == null || earthquakeLatitude == null || earthquakeLongitude == null) {
            return 0;
        } else {
            double r = 6371e3; // Earth radius in metres
            double deltaLatitude = Math.toRadians(latitude - earthquakeLatitude);
            double deltaLongitude = Math.toRadians(longitude - earthquakeLongitude);
            double haversine = sin(deltaLatitude / 2) * sin(deltaLatitude / 2)
                    + sin(deltaLongitude / 2) * sin(deltaLongitude / 2) * cos(toRadians(earthquakeLatitude)) * cos(toRadians(latitude));
            // Central angle in radians between the two points.
            double centralAngle = 2 * asin(sqrt(haversine));
            return r * centralAngle;
        }
    }

    public Quake getEarthquake() {
        return earthquake;
    }

    public void setEarthquake(Quake earthquake) {
        this.earthquake = earthquake;
    }

    public float getDistanceToEarthquake() {
        return distanceToEarthquake;
    }

    public void setDistanceToEarthquake(float distanceToEarthquake) {
        this.distanceToEarthquake = distanceToEarthquake;
    }
}
