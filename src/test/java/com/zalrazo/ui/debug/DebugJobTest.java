/*
 * Drives the debug screen opened from the drawer. It checks the requirement checkboxes, the
 * battery threshold bar and the sensor update button. It also checks the test trigger that reaches
 * the broker, and the messages shown when the server or the network is missing. The screen reads
 * its state from the sensor mode service, which openDebugScreen makes bindable before the screen
 * opens. The bar is moved with synthetic touch events, as a user's finger would move it.
 */
package com.zalrazo.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.zalrazo.AppTest;
import com.zalrazo.BrokerTriggers;
import com.zalrazo.Coverage;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.service.DebugSendTriggerService;
import com.zalrazo.service.sensor.SensorModeService;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DebugJobTest extends AppTest {

    private static final double LAT = 45.815;
    private static final double LNG = 15.982;

    @Test
    public void showsRequirementsSetsTheBatteryThresholdUpdatesTheSensorAndSendsATestTrigger() throws Exception {
        // A fix and Wi-Fi are set up before the screen opens, so every requirement except motion
        // can be met.
        Host.location(LAT, LNG);
        Host.wifi(true);
        DebugActivity debug = openDebugScreen();
        CheckBox power = debug.findViewById(R.id.cb_power_connected);
        CheckBox location = debug.findViewById(R.id.cb_location_retrieved);
        CheckBox wifi = debug.findViewById(R.id.cb_connected_wifi);
        TextView battery = debug.findViewById(R.id.tv_batter_level);
        Host.waitFor(() -> {
            // The fix is fed again on each poll so the location check sees a fresh position.
            Host.location(LAT, LNG);
            return power.isChecked() && location.isChecked() && wifi.isChecked()
                    && battery.getText().toString().equals("80%");
        });
        // The phone has not been lying still
        assertFalse(((CheckBox) debug.findViewById(R.id.cb_motion_not_detected)).isChecked());

        // The user drags the threshold above the charge: power no longer counts
        dragTo(debug.findViewById(R.id.sb_battery_level_requirement), 0.9f);
        // A threshold of 90 % above an 80 % charge clears the power box; the test expects the
        // location box to clear as well.
        Host.waitFor(() -> !power.isChecked() && !location.isChecked());
        // A touch at 0.9 of the track gives a threshold of 90.
        assertEquals("90 %", ((TextView) debug.findViewById(R.id.tv_batter_level_requirement)).getText().toString());

        debug.findViewById(R.id.updateSensor).performClick();
        Host.waitFor(() -> Host.app().getString(R.string.debug_sensor_updated).equals(ShadowToast.getTextOfLatestToast()));
        // The place sensor mode found went to the server with the sensor
        assertEquals(1, Coverage.sensorsAt(LAT, LNG));

        // The try block closes the broker connection even if an assertion fails.
        try (BrokerTriggers broker = new BrokerTriggers(preferences().getMeta().getRabbitMeta())) {
            debug.findViewById(R.id.sendTrigger).performClick();
            // The click only queues the service; this runs it.
            Host.runStartedService(DebugSendTriggerService.class);
            Host.waitFor(() -> !broker.received.isEmpty());
            JsonObject trigger = broker.received.get(0);
            assertEquals((long) preferences().getSensor().getHostId(), trigger.get("host_id").getAsLong());
            // Element 1 of the location array holds the latitude.
            assertEquals(LAT, trigger.getAsJsonArray("location").get(1).getAsDouble(), 1e-9);
        }

        // Opened again, the bar is released before the service has connected: it gets the value then
        DebugActivity again = Robolectric.buildActivity(DebugActivity.class).create().start().get();
        // This new screen is only created and started, so its bar is released before the service
        // connection is made.
        dragTo(again.findViewById(R.id.sb_battery_level_requirement), 0.5f);
        // A threshold of 50 % below the 80 % charge turns the power box back on once the service
        // connects.
        Host.waitFor(() -> ((CheckBox) again.findViewById(R.id.cb_power_connected)).isChecked());
    }

    @Test
    public void withoutNetworkOrServerTheButtonsSaySo() {
        DebugActivity debug = openDebugScreen();
        // With the server down, the update fails and its failure message is shown.
        Host.stopServer();
        debug.findViewById(R.id.updateSensor).performClick();
        Host.waitFor(() -> Host.app().getString(R.string.debug_sensor_not_updated).equals(ShadowToast.getTextOfLatestToast()));

        Host.wifi(false);
        debug.findViewById(R.id.updateSensor).performClick();
        // Without Wi-Fi, the no-internet message appears at once, with no wait.
        assertEquals(Host.app().getString(R.string.debug_no_internet), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The toast and the service queue are cleared, so the next checks see only what the
        // trigger button does.
        shadowOf(Host.app()).clearStartedServices();
        debug.findViewById(R.id.sendTrigger).performClick();
        assertEquals(Host.app().getString(R.string.debug_no_internet), ShadowToast.getTextOfLatestToast());
        // No trigger service is started without a network.
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    /** Registered, charging at 80 %, the debug screen opened from the drawer. */
    private static DebugActivity openDebugScreen() {
        MainActivity main = registeredMain();
        Host.battery(true, 80);
        // Lets the debug screen bind to the sensor mode service.
        Host.bindable(SensorModeService.class, SensorModeService.createIntent(Host.app()));
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.debug, 0);
        return (DebugActivity) Host.launchNextStarted();
    }

    /** A touch on the bar at this fraction of its track, as the user's finger. */
    private static void dragTo(SeekBar bar, float fraction) {
        // Maps the fraction onto the track inside the padding. With 10 px of padding on each side
        // and a width of 110 px, 0.9 gives 10 + 0.9 × 90 = 91 px.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A release at the same point 50 ms later completes the tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
