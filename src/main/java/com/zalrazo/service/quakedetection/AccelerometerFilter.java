package com.zalrazo.service.quakedetection;

/**
 * Splits accelerometer samples into gravity, estimated by a low-pass filter, and the linear
 * acceleration that is left.
 */
public class AccelerometerFilter {

    /**
     * Weight of the previous gravity estimate. At 100 Hz the estimate settles within the samples
     * QuakeDetectionService waits for (0.97^150 is about 1 %).
     */
    private static final float ALPHA = 0.97f;

    /**
     * Per-axis gravity estimate; it stays 0 until the first sample arrives.
     */
    private final float[] gravity = new float[3];
    private boolean started;

    /**
     * The first sample seeds the gravity estimate, so it is never 0 afterwards.
     */
    public float[] addSamples(float x, float y, float z) {
        float[] sample = {x, y, z};
        float[] linearAcceleration = new float[3];
        for (int i = 0; i < 3; i++) {
            // Each sample moves the estimate 3 % of the way towards it; for example, 9.0 becomes
            // 9.03 when a 10.0 arrives.
            gravity[i] = started ? ALPHA * gravity[i] + (1 - ALPHA) * sample[i] : sample[i];
            linearAcceleration[i] = sample[i] - gravity[i];
        }
        started = true;
        return linearAcceleration;
    }

    /**
     * The length of the gravity vector; this is 0 before the first sample.
     */
    public float getGravityForce() {
        return (float) Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1]
                + gravity[2] * gravity[2]);
    }
}
