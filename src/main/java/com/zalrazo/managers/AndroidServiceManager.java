/*
 * Schedules repeating wake-up alarms through AlarmManager and starts or stops the app's services
 * by intent. Location sending repeats hourly and is registered only if its PendingIntent does not
 * already exist. Time sync repeats hourly, or every five minutes in sensor mode, under one request
 * code, so the latest scheduling call replaces the earlier alarm. The PendingIntents use flags 0
 * and the same request codes as the lookups that find or cancel them.
 */
package com.zalrazo.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.zalrazo.RequestCode;

import com.zalrazo.service.LocationUpdateService;
import com.zalrazo.service.TimeSyncService;
import com.zalrazo.service.UpdateSensorService;
import com.zalrazo.service.quakedetection.QuakeDetectionService;
import com.zalrazo.service.sensor.SensorModeService;

import java.util.concurrent.TimeUnit;

public final class AndroidServiceManager implements ServiceManager {

    public static final String TAG = "AndroidServiceManager";
    /**
     * 5 minutes is 300,000 ms; the standard time-sync and location intervals are each one hour,
     * 3,600,000 ms.
     */
    public static final long SENSOR_MODE_TIME_SYNC_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    public static final long STANDARD_TIME_SYNC_INTERVAL = TimeUnit.HOURS.toMillis(1);
    public static final long LOCATION_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(1);
    private final Context context;

    private AndroidServiceManager(Context context) {
        this.context = context;
    }

    public static AndroidServiceManager newInstance(Context context) {
        return new AndroidServiceManager(context);
    }

    /**
     * Static so it works without an instance. Any exception from startService, such as an
     * IllegalStateException when background starts are refused, is only logged as a warning, so
     * callers get no signal that the service failed to start.
     */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.w(TAG, "Can't start service due to OS limitation");
        }
    }

    @Override
    public void scheduleLocationSendService() {
        Intent intent = LocationUpdateService.createIntent(context);
        // An existing PendingIntent means an alarm is assumed to be set, so repeated calls do not
        // restart the schedule.
        if (!isScheduled(intent)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The request code must match isScheduled(), or the existence check looks at a
            // different pending intent.
            PendingIntent locationUpdate =
                    PendingIntent.getService(context, RequestCode.LOCATION_SEND_SERVICE, intent, 0);
            // The first run is due immediately, then once per interval; RTC_WAKEUP wakes the
            // device for it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    LOCATION_UPDATE_INTERVAL,
                    locationUpdate);
        }
    }

    @Override
    public void scheduleTimeSyncService() {
        // This shares startTimeSync's request code with the sensor-mode variant, so switching
        // modes replaces the repeating alarm instead of adding a second one.
        startTimeSync(STANDARD_TIME_SYNC_INTERVAL);
    }

    @Override
    public void scheduleTimeSyncForSensorMode() {
        startTimeSync(SENSOR_MODE_TIME_SYNC_INTERVAL);
    }

    @Override
    public void stopTimeSyncService() {
        Intent intent = TimeSyncService.createIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code must match startTimeSync() so this cancels the same alarm.
        alarmManager.cancel(PendingIntent.getService(context, RequestCode.TIME_SYNC_SERVICE, intent, 0));
    }

    @Override
    public void startSendLocationService() {
        startService(context, LocationUpdateService.createIntent(context));
    }

    @Override
    public void startUpdateSensorService() {
        // This goes through UpdateSensorService's own start method rather than the guarded
        // startService helper.
        UpdateSensorService.start(context);
    }

    @Override
    public void startAtRestService() {
        startService(context, SensorModeService.createIntent(context));
    }

    @Override
    public void startQuakeDetectionService() {
        startService(context, QuakeDetectionService.createIntent(context));
    }

    @Override
    public void stopQuakeDetectionService() {
        // Stopping goes straight to the context, without the exception guard used when starting.
        context.stopService(QuakeDetectionService.createIntent(context));
    }

    /**
     * Unlike location sending there is no existence check, so each call re-registers the same
     * PendingIntent and restarts the alarm from now with the given interval.
     */
    private void startTimeSync(long syncInterval) {
        Intent intent = TimeSyncService.createIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent timeSyncUpdate =
                PendingIntent.getService(context, RequestCode.TIME_SYNC_SERVICE, intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                syncInterval,
                timeSyncUpdate);
    }

    /**
     * FLAG_NO_CREATE makes getService return null instead of creating one when no matching
     * PendingIntent exists.
     */
    private boolean isScheduled(Intent intent) {
        return PendingIntent.getService(context, RequestCode.LOCATION_SEND_SERVICE, intent,
                PendingIntent.FLAG_NO_CREATE) != null;
    }
}
