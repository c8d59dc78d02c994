/*
 * Covers muting the global major-quake alert, which row 2 of the main screen's alert list opens.
 * Done saves the switch state to the sensor in local preferences at once and to the server
 * asynchronously. A second opening has to show the saved state, and pressing Done without a change
 * has to keep it.
 */
package com.zalrazo.ui.newalert.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.alerts.AlertsTest;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;

public class GlobalAlertJobTest extends AlertsTest {

    @Test
    public void mutingMajorQuakeAlertsReachesTheServerAndStays() {
        MainActivity main = registeredMain();
        row(main, 2).performClick();
        GlobalAlertActivity screen = (GlobalAlertActivity) Host.launchNextStarted();
        screen.findViewById(R.id.switchSound).performClick();
        menu(screen, R.id.action_done);
        // Done finishes the screen immediately, without waiting for the server.
        assertTrue(screen.isFinishing());
        // The local preference is set when Done returns; only the server copy arrives later, hence
        // the wait.
        assertTrue(preferences().getSensor().isGlobalAlertMuted());
        Host.waitFor(() -> serverSensor().isGlobalAlertMuted());

        // Opened again it shows the sound off, and Done keeps it so
        GlobalAlertActivity again = (GlobalAlertActivity) Host.launch(GlobalAlertActivity.createIntent(Host.app()));
        // The switch shows sound, so unchecked means muted.
        assertFalse(((Checkable) again.findViewById(R.id.switchSound)).isChecked());
        menu(again, R.id.action_done);
        // Done saves the switch as it stands, so the unchecked start keeps the alert muted.
        assertTrue(preferences().getSensor().isGlobalAlertMuted());
    }
}
