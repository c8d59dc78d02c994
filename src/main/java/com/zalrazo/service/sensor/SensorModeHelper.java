/*
 * Chains four requirements in a fixed order, power then location then Wi-Fi then motion, and turns
 * sensor mode on once all still hold after a ten-second wait. Power listening starts in the
 * constructor; each satisfied callback starts listening on the next requirement and each
 * not-satisfied callback stops the later ones, so a requirement is only watched while the earlier
 * ones hold. Motion being satisfied posts a delayed check on the main looper that rechecks
 * everything before reporting on; losing power, Wi-Fi or motion cancels that check and reports
 * off. Every change also goes as a combined snapshot to an optional update listener.
 */
package com.zalrazo.service.sensor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrazo.Dependencies;
import com.zalrazo.logger.Logger;

import java.util.concurrent.TimeUnit;

public class SensorModeHelper {

    /**
     * Flags are cumulative: each is true only when that requirement and all earlier ones hold.
     */
    public interface RequirementsUpdateListener {
        void onRequirementsStatesChanged(boolean powerSatisfied, boolean locationSatisfied,
                                         boolean networkSatisfied, boolean motionSatisfied, int batteryLevel);
    }

    public interface SensorModeStateListener {
        void onSensorModeStateChanged(boolean isOn);
    }

    public static final int SECONDS_TO_WAIT_BEFORE_SENSOR_MODE = 10;

    private RequirementsUpdateListener requirementsUpdateListener;
    private SensorModeStateListener sensorModeStateListener;

    final Logger logger;
    final PowerRequirement powerRequirement;
    final Requirement locationRequirement;
    final Requirement networkRequirement;
    final Requirement motionRequirement;

    /**
     * Main-looper handler, so the delayed start check runs on the main thread.
     */
    Handler handlerDetectionExecution;
    boolean sensorModeOn;
    /**
     * Rechecks every requirement when it runs, since one may have dropped during the wait; losing
     * location, for example, stops motion listening without cancelling this runnable.
     */
    Runnable startDetectionRunnable = () -> {
        if (isRequirementsSatisfied()) {
            startEarthquakeDetectionService();
        }
    };

    /**
     * Cancels a pending start first so it cannot fire after the requirements are released.
     */
    public void destroy() {
        handlerDetectionExecution.removeCallbacks(startDetectionRunnable);
        powerRequirement.destroy();
        locationRequirement.destroy();
        networkRequirement.destroy();
        motionRequirement.destroy();
    }

    public void setRequirementsUpdateListener(RequirementsUpdateListener requirementsUpdateListener) {
        this.requirementsUpdateListener = requirementsUpdateListener;
    }

    public void setSensorModeStateListener(SensorModeStateListener sensorModeStateListener) {
        this.sensorModeStateListener = sensorModeStateListener;
    }

    public void unregisterRequirementsUpdateListener() {
        requirementsUpdateListener = null;
    }

    public SensorModeHelper(Context context) {
        logger = Dependencies.INSTANCE.getLogger();
        powerRequirement = new PowerRequirement(context);
        locationRequirement = new LocationRequirement(context);
        networkRequirement = new NetworkRequirement(context);
        motionRequirement = new MotionRequirement(context);
        handlerDetectionExecution = new Handler(Looper.getMainLooper());

        // The sensor-mode listener must be set before the first power-loss or motion callback,
        // since sendSensorModeStateChanged calls it without a null check.
        powerRequirement.startListening(new Requirement.Listener() {
            @Override
            public void onSatisfied() {
                logger.d("Power requirement satisfied");
                checkLocationRequirement();
                sendRequirementsUpdate();
            }

            @Override
            public void onNotSatisfied() {
                logger.d("Power requirement not satisfied");
                // Stops every later requirement, which also resets their satisfied flags, so
                // nothing keeps sensors or receivers active without power.
                locationRequirement.stopListening();
                networkRequirement.stopListening();
                motionRequirement.stopListening();
                sendRequirementsUpdate();
                stopEarthquakeDetectionService();
            }
        });
    }

    public void setBatteryLevelRequirement(float batteryLevelRequirement) {
        powerRequirement.setBatteryLevelRequirement(batteryLevelRequirement);
    }

    /**
     * Each query is cumulative: Wi-Fi counts only while power and location also hold.
     */
    public boolean isNetworkRequirementSatisfied() {
        return powerRequirement.isSatisfied() && locationRequirement.isSatisfied()
                && networkRequirement.isSatisfied();
    }

    public boolean isPowerSatisfied() {
        return powerRequirement.isSatisfied();
    }

    public int getBatteryLevel() {
        return powerRequirement.getBatteryLevel();
    }

    public boolean isLocationRequirementSatisfied() {
        return powerRequirement.isSatisfied() && locationRequirement.isSatisfied();
    }

    public boolean isMotionRequirementSatisfied() {
        return powerRequirement.isSatisfied() && locationRequirement.isSatisfied()
                && networkRequirement.isSatisfied() && motionRequirement.isSatisfied();
    }


    /**
     * Called from power onSatisfied, which fires only when power changes to satisfied, so location
     * listening restarts once per regained power.
     */
    void checkLocationRequirement() {
        locationRequirement.startListening(new Requirement.Listener() {
            @Override
            public void onSatisfied() {
                logger.d("Location requirement satisfied");
                checkNetworkRequirement();
                sendRequirementsUpdate();
            }

            @Override
            public void onNotSatisfied() {
                logger.d("Location requirement not satisfied");
                networkRequirement.stopListening();
                motionRequirement.stopListening();
                sendRequirementsUpdate();
            }
        });
    }

    void checkNetworkRequirement() {
        networkRequirement.startListening(new Requirement.Listener() {
            @Override
            public void onSatisfied() {
                logger.d("Network requirement satisfied");
                checkMotionRequirement();
                sendRequirementsUpdate();
            }

            @Override
            public void onNotSatisfied() {
                logger.d("Network requirement not satisfied");
                // Reaching not satisfied here needs a prior connect, so this runs only after a
                // Wi-Fi drop.
                motionRequirement.stopListening();
                stopEarthquakeDetectionService();
                sendRequirementsUpdate();
            }
        });
    }

    void checkMotionRequirement() {
        motionRequirement.startListening(new Requirement.Listener() {
            @Override
            public void onSatisfied() {
                logger.d("Motion requirement satisfied");
                tryToStartQuakeDetectionService();
                sendRequirementsUpdate();
            }

            @Override
            public void onNotSatisfied() {
                logger.d("Motion requirement not satisfied");
                stopEarthquakeDetectionService();
                sendRequirementsUpdate();
            }
        });
    }

    /**
     * Posting the same runnable again adds another pending run rather than replacing it; each run
     * rechecks the requirements. Returns whether the post was queued.
     */
    public boolean tryToStartQuakeDetectionService() {
        return handlerDetectionExecution.postDelayed(startDetectionRunnable, TimeUnit.SECONDS.toMillis(SECONDS_TO_WAIT_BEFORE_SENSOR_MODE));
    }

    void startEarthquakeDetectionService() {
        sendSensorModeStateChanged(true);
    }

    void stopEarthquakeDetectionService() {
        // Cancels a pending start before reporting off, so a start queued during the wait cannot
        // follow the off state.
        handlerDetectionExecution.removeCallbacks(startDetectionRunnable);
        sendSensorModeStateChanged(false);
    }

    /**
     * Snapshot order matches the listener's parameters: power, cumulative location, Wi-Fi and
     * motion, then the battery percentage.
     */
    void sendRequirementsUpdate() {
        if (requirementsUpdateListener != null) {
            requirementsUpdateListener.onRequirementsStatesChanged(powerRequirement.isSatisfied(),
                    isLocationRequirementSatisfied(), isNetworkRequirementSatisfied(),
                    isMotionRequirementSatisfied(), getBatteryLevel());
        }
    }

    public boolean isSensorModeTurnedOn() {
        return sensorModeOn;
    }

    /**
     * Same result as isMotionRequirementSatisfied, since each cumulative query already includes
     * the earlier ones.
     */
    boolean isRequirementsSatisfied() {
        return powerRequirement.isSatisfied()
                && isLocationRequirementSatisfied()
                && isNetworkRequirementSatisfied()
                && isMotionRequirementSatisfied();
    }

    private void sendSensorModeStateChanged(boolean isOn) {
        // Recorded before notifying, so isSensorModeTurnedOn already reflects the new state inside
        // the callback.
        sensorModeOn = isOn;
        sensorModeStateListener.onSensorModeStateChanged(isOn);
    }
}
