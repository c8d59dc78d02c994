/*
 * Runs the sensor mode service against simulated battery, Wi-Fi, GPS and accelerometer states. It
 * checks when the service starts or stops quake detection and when it schedules the time sync
 * alarm. Starts and stops are read from the queue of service intents that Robolectric records, and
 * the alarm is read from the shadow alarm manager. The lieStillUntil helper keeps feeding fresh
 * position and flat readings while simulated time passes, until a condition holds.
 */
package com.zalrazo.service.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.zalrazo.AppTest;
import com.zalrazo.host.Host;
import com.zalrazo.service.TimeSyncService;
import com.zalrazo.service.quakedetection.QuakeDetectionService;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class SensorModeJobTest extends AppTest {

    /**
     * The fix that is fed in; the first test expects it to be saved as the sensor's latitude.
     */
    private static final double LAT = 45.815;
    private static final double LNG = 15.982;

    @Test
    public void detectionStartsAfterTenStillSecondsWithEveryRequirementAndStopsWhenUnplugged() {
        SensorModeService mode = startSensorMode();
        Host.battery(true, 90);
        Host.wifi(true);
        lieStillUntil(() -> started(QuakeDetectionService.class));
        assertEquals(LAT, preferences().getSensor().getLat(), 1e-9);
        // Once detection runs, the time sync alarm repeats every five minutes (300000 ms).
        assertEquals(TimeUnit.MINUTES.toMillis(5), timeSyncInterval());

        Host.battery(false, 90);
        Host.waitFor(() -> stopped(QuakeDetectionService.class));
        // Unplugging cancels that alarm, so no interval is found.
        assertEquals(0, timeSyncInterval());
        assertFalse(mode.isSensorModeTurnedOn());
    }

    @Test
    public void aLowBatteryAMoveOrLostWifiKeepsDetectionOff() {
        SensorModeService mode = startSensorMode();
        // Charging, but below three quarters full
        Host.battery(true, 70);
        Host.wifi(true);
        idle(Duration.ofSeconds(20));
        // A charge of 70 % while plugged in still leaves the power requirement unmet.
        assertFalse(mode.isPowerSatisfied());

        // Picked up during the ten seconds of waiting
        Host.battery(true, 80);
        lieStillUntil(mode::isMotionRequirementSatisfied);
        // Two averaging blocks of 6 readings, upright
        for (int i = 0; i < 12; i++) {
            // Gravity along the y axis means the phone is standing upright, which fails the motion
            // requirement.
            Host.accelerate(0, 9.81f, 0);
        }
        idle(Duration.ofSeconds(20));
        assertFalse(started(QuakeDetectionService.class));
        // The upright readings stop detection and do not restart it.
        assertTrue(stopped(QuakeDetectionService.class));

        // Laid on a slope of 22 degrees, still flat enough
        for (int i = 0; i < 12; i++) {
            // These two components give a gravity of about 9.81, tilted about 22 degrees from
            // flat. The test expects that tilt to satisfy the motion requirement.
            Host.accelerate(0, 3.675f, 9.096f);
        }
        assertTrue(mode.isMotionRequirementSatisfied());

        // Laid down again, then Wi-Fi goes
        lieStillUntil(() -> started(QuakeDetectionService.class));
        Host.wifi(false);
        Host.waitFor(() -> stopped(QuakeDetectionService.class));
        // Losing Wi-Fi stops detection and marks the network requirement unmet.
        assertFalse(mode.isNetworkRequirementSatisfied());
    }

    @Test
    public void aDestroyedSensorModeLeavesLocationTurnedOnLaterAlone() {
        LocationManager gps = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SensorModeService mode = startSensorMode();
        Host.battery(true, 90);
        idle(Duration.ofSeconds(1));
        // With the GPS provider off, the location requirement stays unmet.
        assertFalse(mode.isLocationRequirementSatisfied());
        mode.onDestroy();
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turning the provider on after onDestroy and idling must not throw; the test has no
        // assertion after this point.
        idle(Duration.ofSeconds(1));
    }

    /**
     * Registered, with an accelerometer, the location permission and a fix, and the sensor mode
     * service the main screen started.
     */
    private static SensorModeService startSensorMode() {
        registeredMain();
        Host.accelerometer();
        Host.location(LAT, LNG);
        // Runs the service the main screen asked to start and returns it.
        return Host.runStartedService(SensorModeService.class);
    }

    /** The GPS and the accelerometer keep reporting a phone lying flat as time passes. */
    private static void lieStillUntil(BooleanSupplier condition) {
        Host.waitFor(() -> {
            Host.location(LAT, LNG);
            // Seven readings per simulated second is more than one averaging block of six.
            for (int i = 0; i < 7; i++) {
                Host.accelerate(0, 0, 9.81f);
            }
            idle(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static boolean started(Class<?> service) {
        // getNextStartedService removes each intent it returns, so a check consumes the queue up
        // to and including the first match. A later check sees only intents started after that
        // match.
        for (Intent intent; (intent = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean stopped(Class<?> service) {
        // Reads the stopped-service queue the same way as started, consuming the intents it
        // passes.
        for (Intent intent; (intent = shadowOf(Host.app()).getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The repeat interval of the time sync alarm; 0 when none is set. */
    private static long timeSyncInterval() {
        // Picks the scheduled alarm whose pending intent targets the time sync service.
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent()
                        .getClassName().equals(TimeSyncService.class.getName()))
                .mapToLong(alarm -> alarm.getIntervalMs()).findFirst().orElse(0);
    }
}
