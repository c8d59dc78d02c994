/*
 * An immutable pair of a time and a magnitude, set once in the constructor and only read
 * afterwards.
 */
package com.zalrazo.data;

public class Trigger {
    private final long time;
    private final float magnitude;

    public Trigger(long time, float magnitude) {
        this.time = time;
        this.magnitude = magnitude;
    }

    public long getTime() {
        return time;
    }

    public float getMagnitude() {
        return magnitude;
    }
}
