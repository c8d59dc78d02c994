/*
 * Covers muting the around-me alert, which row 1 of the main screen's alert list opens. Done saves
 * the switch state to the sensor in local preferences at once and to the server asynchronously. A
 * second opening has to show the saved state, and pressing Done without a change has to keep it.
 */
package com.zalrazo.ui.newalert.aroundme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.alerts.AlertsTest;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;

public class AroundMeAlertJobTest extends AlertsTest {

    @Test
    public void mutingAlertsAroundMeReachesTheServerAndStays() {
        MainActivity main = registeredMain();
        row(main, 1).performClick();
        AroundMeAlertActivity screen = (AroundMeAlertActivity) Host.launchNextStarted();
        screen.findViewById(R.id.switchSound).performClick();
        menu(screen, R.id.action_done);
        // Done finishes the screen immediately, without waiting for the server.
        assertTrue(screen.isFinishing());
        // The local preference is already updated when Done returns; only the server copy is
        // waited for.
        assertTrue(preferences().getSensor().isAroundMeAlertMuted());
        Host.waitFor(() -> serverSensor().isAroundMeAlertMuted());

        // Opened again it shows the sound off, and Done keeps it so
        AroundMeAlertActivity again = (AroundMeAlertActivity) Host.launch(AroundMeAlertActivity.createIntent(Host.app()));
        // The switch shows sound, so unchecked means muted.
        assertFalse(((Checkable) again.findViewById(R.id.switchSound)).isChecked());
        menu(again, R.id.action_done);
        // Done rewrites the state from the switch, so the switch must start unchecked for the
        // alert to stay muted.
        assertTrue(preferences().getSensor().isAroundMeAlertMuted());
    }
}
