/*
 * Long-running bound service that owns a SensorModeHelper and turns its sensor-mode changes into
 * starting or stopping quake detection and time sync, plus an event-bus event. Clients bind,
 * obtain the service through LocalBinder, call registerRequirementsUpdate to have requirement
 * snapshots posted as events, and use the pass-through getters to query state. While a client
 * reports the sensor view as bound, detection and time sync are left alone but the state event is
 * still posted.
 */
package com.zalrazo.service.sensor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zalrazo.Dependencies;
import com.zalrazo.evenbus.events.RequirementsStatesEvent;
import com.zalrazo.evenbus.events.SensorModeStateEvent;
import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.managers.ServiceManager;

public class SensorModeService extends Service {

    private final IBinder binder = new LocalBinder();
    private SensorModeHelper sensorModeHelper;
    private ServiceManager serviceManager;
    /**
     * Set by a bound client; while true, sensor-mode changes only post events.
     */
    private boolean isSensorViewBound;

    public static Intent createIntent(Context context) {
        return new Intent(context, SensorModeService.class);
    }

    public void setIsSensorViewBound(boolean isSensorViewBound) {
        this.isSensorViewBound = isSensorViewBound;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the helper starts power listening; the state listener is registered right
        // after, before any power broadcast can be handled on the main thread.
        sensorModeHelper = new SensorModeHelper(this);
        serviceManager = AndroidServiceManager.newInstance(this);
        registerStateUpdate();
    }

    private void registerStateUpdate() {
        sensorModeHelper.setSensorModeStateListener(isOn -> {
            if (!isSensorViewBound) {
                // only start sensor when view not bounded
                if (isOn) {
                    // Sensor mode on starts detection and schedules time sync; off stops both.
                    serviceManager.startQuakeDetectionService();
                    serviceManager.scheduleTimeSyncForSensorMode();
                } else {
                    serviceManager.stopQuakeDetectionService();
                    serviceManager.stopTimeSyncService();
                }
            }
            Dependencies.INSTANCE.getEventBus().post(new SensorModeStateEvent(isOn));
        });
    }

    public void unregisterRequirementsUpdate() {
        sensorModeHelper.unregisterRequirementsUpdateListener();
    }

    /**
     * Queues the same ten-second delayed check the motion callback uses; it still turns sensor
     * mode on only if every requirement holds then.
     */
    public void tryToStartQuakeDetectionService() {
        sensorModeHelper.tryToStartQuakeDetectionService();
    }

    /**
     * Each snapshot becomes an event; until this is called the helper has no update listener and
     * sends nothing.
     */
    public void registerRequirementsUpdate() {
        sensorModeHelper.setRequirementsUpdateListener((powerSatisfied, locationSatisfied,
                                                        networkSatisfied, motionSatisfied, batteryLevel) ->
                Dependencies.INSTANCE.getEventBus().post(
                        new RequirementsStatesEvent(powerSatisfied, locationSatisfied, networkSatisfied, motionSatisfied, batteryLevel)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the requirements and any pending start before the service goes away.
        sensorModeHelper.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives same-process clients the service instance itself.
     */
    public class LocalBinder extends Binder {
        public SensorModeService getService() {
            return SensorModeService.this;
        }
    }

    /**
     * Forwards to the power requirement, which rechecks at once with the last battery reading.
     */
    public void setBatteryLevelRequirement(float batteryLevelRequirement) {
        sensorModeHelper.setBatteryLevelRequirement(batteryLevelRequirement);
    }

    public boolean isNetworkRequirementSatisfied() {
        return sensorModeHelper.isNetworkRequirementSatisfied();
    }

    public boolean isPowerSatisfied() {
        return sensorModeHelper.isPowerSatisfied();
    }

    public int getBatteryLevel() {
        return sensorModeHelper.getBatteryLevel();
    }

    public boolean isLocationRequirementSatisfied() {
        return sensorModeHelper.isLocationRequirementSatisfied();
    }

    public boolean isMotionRequirementSatisfied() {
        return sensorModeHelper.isMotionRequirementSatisfied();
    }

    public boolean isSensorModeTurnedOn() {
        return sensorModeHelper.isSensorModeTurnedOn();
    }
}
