/*
 * Declares scheduling, starting and stopping of background work: location sending, time sync in
 * two modes, sensor updates, at-rest mode and quake detection.
 */
package com.zalrazo.managers;

public interface ServiceManager {

    void scheduleLocationSendService();

    void scheduleTimeSyncService();

    void scheduleTimeSyncForSensorMode();

    void stopTimeSyncService();

    void startSendLocationService();

    void startUpdateSensorService();

    void startAtRestService();

    void startQuakeDetectionService();

    void stopQuakeDetectionService();
}
