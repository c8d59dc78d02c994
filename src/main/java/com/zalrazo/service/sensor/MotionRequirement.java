/*
 * Decides from the accelerometer whether the device lies flat and still. Each reading becomes a
 * tilt angle from the device's z axis, five angles are averaged, and every sixth reading evaluates
 * that average. A flat average turns the requirement on, while a change of more than the threshold
 * from the previous average, once tilted or already on, turns it off. Readings are delivered on a
 * dedicated handler thread that startListening starts once and destroy quits.
 */
package com.zalrazo.service.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

public class MotionRequirement implements Requirement {

    /**
     * Largest change between two consecutive averages that still counts as no movement.
     */
    public static final int ANGLE_THRESHOLD = 10; // degrees
    /**
     * Averages below 25 or above 155 degrees count as lying flat, screen up or screen down;
     * anything between is tilted.
     */
    public static final int ANGLE_DEVICE_SCREEN_ON_THE_TOP = 25;
    public static final int ANGLE_DEVICE_SCREEN_ON_THE_BOTTOM = 155;
    public static final int AVG_INCLINATION_AMOUNT = 5;


    private final SensorManager sensorManager;
    private final Sensor motionSensor;
    private final HandlerThread sensorThread;

    Listener listener;
    private Handler handler;

    int sumCounter;
    int inclinationCurrent;
    int inclinationLast;
    int inclinationAvg;
    int inclinationSum;

    boolean isMotionRequirementSatisfied;

    private final SensorEventListener motionListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // After normalising, the z component is the cosine of the tilt, so acos gives it
            // directly: z = 9.81 with x = y = 0 gives 0 degrees, z = -9.81 gives 180.
            float[] g = event.values.clone();

            float norm = (float) Math.sqrt(Math.pow(g[0], 2) + Math.pow(g[1], 2) + Math.pow(g[2], 2));

            g[0] /= norm;
            g[1] /= norm;
            g[2] /= norm;

            inclinationCurrent = (int) Math.round(Math.toDegrees(Math.acos(g[2])));

            // Five samples (counts 0 to 4) are summed and divided by 5. The sixth sample only
            // triggers evaluation and is not added.
            if (sumCounter < AVG_INCLINATION_AMOUNT) {
                inclinationSum += inclinationCurrent;
                sumCounter++;
            } else {
                sumCounter = 0;
                // The previous average is kept so movement is judged between two consecutive
                // evaluation windows, about six readings apart.
                inclinationLast = inclinationAvg;
                // Integer division truncates: angles 3, 4, 4, 5, 5 sum to 21 and give 4.
                inclinationAvg = inclinationSum / (AVG_INCLINATION_AMOUNT);
                inclinationSum = 0;

                // device is tilted, or already satisfied
                if (inclinationAvg >= ANGLE_DEVICE_SCREEN_ON_THE_TOP
                        && inclinationAvg <= ANGLE_DEVICE_SCREEN_ON_THE_BOTTOM
                        || isMotionRequirementSatisfied) {
                    // check is device was moved (Math abs for two sides)
                    if (Math.abs(inclinationAvg - inclinationLast) > ANGLE_THRESHOLD) {

                        // device moved, need to stop earthquake detection
                        isMotionRequirementSatisfied = false;
                        // Reached for a tilted average or, once satisfied, for any average; for
                        // example satisfied at 5 degrees followed by an average of 20 gives |20 -
                        // 5| = 15 > 10 and turns it off, and the next flat window turns it on
                        // again.
                        if (listener != null) {
                            listener.onNotSatisfied();
                        }
                    }
                } else {
                    // device lies flat, satisfied
                    isMotionRequirementSatisfied = true;
                    // Reached only for a flat average while not satisfied, so onSatisfied fires
                    // once per change to satisfied and not on every flat window.
                    if (listener != null) {
                        listener.onSatisfied();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public MotionRequirement(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorThread = new HandlerThread("Motion sensor thread", Thread.NORM_PRIORITY);
    }

    @Override
    public void startListening(Listener listener) {
        this.listener = listener;

        // check if thread is already started (case of pause and resume)
        if (sensorThread.getState() == Thread.State.NEW && !sensorThread.isAlive()) {
            sensorThread.start();
            handler = new Handler(sensorThread.getLooper());
        }

        // Readings arrive at the UI rate on the sensor thread, so the averaging fields and
        // listener calls happen off the main thread.
        sensorManager.registerListener(motionListener, motionSensor, SensorManager.SENSOR_DELAY_UI, handler);
    }

    @Override
    public void stopListening() {
        // The averaging counters and last average are kept, so resuming continues the partly
        // filled window.
        isMotionRequirementSatisfied = false;
        sensorManager.unregisterListener(motionListener);
    }

    @Override
    public boolean isSatisfied() {
        return isMotionRequirementSatisfied;
    }

    @Override
    public void destroy() {
        listener = null;
        // Quitting the thread means this instance cannot deliver readings again.
        stopListening();
        if (sensorThread.isAlive()) {
            sensorThread.quit();
        }
    }

}
