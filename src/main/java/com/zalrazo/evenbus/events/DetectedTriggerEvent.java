/*
 * Immutable event carrying a detection time and a magnitude, both set once in the constructor and
 * read through getters.
 */
package com.zalrazo.evenbus.events;

public class DetectedTriggerEvent {

    private final long time;
    private final float magnitude;

    public DetectedTriggerEvent(long time, float magnitude) {
        this.time = time;
        this.magnitude = magnitude;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public long getTime() {
        return time;
    }
}
