package com.zalrazo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.instacart.library.truetime.TrueTime;
import com.zalrazo.AppTest;
import com.zalrazo.Coverage;
import com.zalrazo.Dependencies;
import com.zalrazo.data.Alert;
import com.zalrazo.data.Sensor;
import com.zalrazo.host.Host;
import com.zalrazo.ui.warning.WarningActivity;
import com.zalrazo.utils.TimeUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class BackgroundJobTest extends AppTest {

    private static final double LAT = 45.815;
    private static final double LNG = 15.982;

    @Test
    public void theHourlyAlarmSyncsTheAppClockWithTheTimeServer() {
        alarms().fireAlarm(alarmFor(TimeSyncService.class));
        TimeSyncService sync = Host.runStartedService(TimeSyncService.class);
        Host.waitFor(() -> shadowOf(sync).isStoppedBySelf());
        assertTrue(TrueTime.isInitialized());
        // The time server serves this machine's clock
        assertEquals(System.currentTimeMillis(), TimeUtils.getRealTime(), 1000);
    }

    @Test
    public void theDeviceLocationGoesIntoTheSensorAndToTheServer() {
        Host.location(LAT, LNG);
        registeredMain();
        LocationUpdateService upload = Host.runStartedService(LocationUpdateService.class);
        Host.waitFor(() -> shadowOf(upload).isStoppedBySelf());
        assertEquals(LAT, preferences().getSensor().getLat(), 1e-9);
        assertEquals(1, Coverage.sensorsAt(LAT, LNG));
    }

    @Test
    public void theSensorGoesToTheServerWithTheCurrentPushTokenAndTheReplyIsKept() {
        registeredMain();
        Sensor sensor = preferences().getSensor();
        String token = sensor.getGcmToken();
        String id = sensor.getId();
        sensor.setGcmToken("stale");
        sensor.setId(null);
        preferences().setSensor(sensor);
        UpdateSensorService update = Host.runStartedService(UpdateSensorService.class);
        Host.waitFor(() -> shadowOf(update).isStoppedBySelf());
        assertNotNull(token);
        assertEquals(token, preferences().getSensor().getGcmToken());
        assertEquals(id, preferences().getSensor().getId());
    }

    @Test
    public void withoutPermissionNetworkOrServerTheSensorStaysOnTheDevice() {
        registeredMain();
        // No location permission: the upload stops at once
        assertTrue(shadowOf(Host.runStartedService(LocationUpdateService.class)).isStoppedBySelf());
        assertNull(preferences().getSensor().getLat());

        // No network: the hourly upload keeps the location on the device only
        Host.location(LAT, LNG);
        Host.wifi(false);
        alarms().fireAlarm(alarmFor(LocationUpdateService.class));
        LocationUpdateService upload = Host.runStartedService(LocationUpdateService.class);
        Host.waitFor(() -> shadowOf(upload).isStoppedBySelf());
        assertEquals(LNG, preferences().getSensor().getLng(), 1e-9);
        assertEquals(0, Coverage.sensorsAt(LAT, LNG));
        assertTrue(shadowOf(startUpdateSensor()).isStoppedBySelf());

        // The server down: the sensor is kept as it was
        Host.wifi(true);
        Host.stopServer();
        Sensor sensor = preferences().getSensor();
        sensor.setId(null);
        preferences().setSensor(sensor);
        UpdateSensorService update = startUpdateSensor();
        Host.waitFor(() -> shadowOf(update).isStoppedBySelf());
        assertNull(preferences().getSensor().getId());
    }

    @Test
    public void anAroundMePushShowsANotificationOfTheQuake() {
        registeredMain();
        push("AROUND_ME", null);
        Notification notification = notifications().get(0);
        assertEquals("Quakes around me", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Magnitude 4.6, Zagreb", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void eachPushTypeFindsItsAlertOrTheWarningScreen() {
        registeredMain();
        Dependencies.INSTANCE.getAlertsRepository().updateAlertDatabase(Alert.newInstance("home", "Home",
                "Zagreb", "NORMAL", LAT, LNG, true, 0, false, 3, 100, false)).toBlocking().first();
        push("ALERT", "home");
        assertEquals("Home", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // An alert no longer stored, or an unknown type, shows nothing
        push("ALERT", "deleted");
        push("OTHER", null);
        assertEquals(1, notifications().size());

        Sensor sensor = preferences().getSensor();
        sensor.setGlobalAlertMuted(true);
        preferences().setSensor(sensor);
        push("MAJOR_TYPE", null);
        assertEquals(2, notifications().size());
        assertNull(notifications().get(1).sound);

        push("EARLY_WARNING", null);
        assertEquals(2, notifications().size());
        assertEquals(WarningActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A push message as Firebase delivers it to the app's messaging service. */
    private static void push(String type, String alertLocationId) {
        Intent message = new Intent(Host.app(), QuakeFirebaseMessagingService.class)
                .putExtra("id", type + alertLocationId)
                .putExtra("type", type)
                .putExtra("date", String.valueOf(System.currentTimeMillis()))
                .putExtra("mag", "4.6")
                .putExtra("place", "Zagreb")
                .putExtra("eqid", "eq1")
                .putExtra("location", "[" + LNG + "," + LAT + ",10]");
        if (alertLocationId != null) {
            message.putExtra("alert_location_id", alertLocationId);
        }
        Robolectric.buildService(QuakeFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static UpdateSensorService startUpdateSensor() {
        UpdateSensorService.start(Host.app());
        return Host.runStartedService(UpdateSensorService.class);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static org.robolectric.shadows.ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    private static ScheduledAlarm alarmFor(Class<?> service) {
        return alarms().getScheduledAlarms().stream().filter(alarm -> shadowOf(alarm.operation)
                .getSavedIntent().getComponent().getClassName().equals(service.getName())).findFirst().get();
    }
}
