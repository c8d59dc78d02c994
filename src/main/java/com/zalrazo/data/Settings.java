/*
 * Holds the chosen distance unit. createDefaultSettings sets MILES, while a bare new Settings()
 * leaves it null.
 */
package com.zalrazo.data;

public class Settings {
    private DistanceUnits distanceUnits;

    public DistanceUnits getDistanceUnits() {
        return distanceUnits;
    }

    public void setDistanceUnits(DistanceUnits distanceUnits) {
        this.distanceUnits = distanceUnits;
    }

    public static Settings createDefaultSettings() {
        Settings settings = new Settings();
        settings.setDistanceUnits(DistanceUnits.MILES);
        return settings;
    }
}
