/*
 * Holds two delta values and a deviation. getDelta picks originalDelta when the deviation is small
 * and delta otherwise.
 */
package com.zalrazo.data;

public class TimeSync {
    private static final int DEVIATION_LIMIT = 10;

    private final long stddev;
    private final long originalDelta;
    private final long delta;

    public TimeSync(long stddev, long originalDelta, long delta) {
        this.stddev = stddev;
        this.originalDelta = originalDelta;
        this.delta = delta;
    }

    /**
     * The cutoff is strict: stddev 9 returns originalDelta, and 10 or more returns delta.
     */
    public long getDelta() {
        if (stddev < DEVIATION_LIMIT) {
            return originalDelta;
        } else {
            return delta;
        }
    }
}
