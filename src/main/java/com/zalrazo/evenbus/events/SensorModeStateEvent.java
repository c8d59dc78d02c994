/*
 * Immutable event carrying one flag: whether the sensor mode is turned on.
 */
package com.zalrazo.evenbus.events;

public class SensorModeStateEvent {

    private final boolean isTurnedOn;

    public SensorModeStateEvent(boolean isTurnedOn) {
        this.isTurnedOn = isTurnedOn;
    }

    public boolean isTurnedOn() {
        return isTurnedOn;
    }
}
