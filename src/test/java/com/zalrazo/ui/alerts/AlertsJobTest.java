/*
 * Checks how the alert list syncs between the server and the local database, through the main
 * screen's alert rows. One test shows that the first load copies the server's alerts in, and that
 * a toggle is pushed back. The other covers the three fixed rows and the worldwide setting. It
 * also shows that a toggle made offline waits in the database, marked as modified, until the
 * screen opens again with network.
 */
package com.zalrazo.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Checkable;

import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;

public class AlertsJobTest extends AlertsTest {

    @Test
    public void theFirstLoadPullsTheServersAlertsAndATogglePushesItBack() {
        registeredMain();
        // An alert the server already holds for this sensor (made before the app's data was lost)
        alertOnServer("Home");
        MainActivity main = (MainActivity) Host.launch(MainActivity.createIntent(Host.app()));
        // Position 3 is the first user alert, after the three fixed rows.
        assertEquals("Home", text(row(main, 3), R.id.title));
        assertEquals("Home", savedAlerts().get(0).getTitle());

        row(main, 3).findViewById(R.id.switchAlert).performClick();
        // The server must switch the alert off before the saved copy is checked.
        Host.waitFor(() -> !serverAlerts().get(0).getIsOn());
        // The saved copy ends up off and no longer marked as modified.
        Host.waitFor(() -> !savedAlerts().get(0).getIsOn() && !savedAlerts().get(0).getIsModified());
    }

    @Test
    public void theFixedRowsAndAToggleWithoutNetwork() {
        MainActivity main = registeredMain();
        // With no user alerts, the empty view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
        assertEquals(main.getString(R.string.alerts_default_title), text(row(main, 0), R.id.title));
        row(main, 0).performClick();
        // Tapping the first fixed row opens a dialog with the early warning message.
        assertEquals(main.getString(R.string.alerts_ew_dialog_message), text(latestDialog().getWindow().getDecorView(), android.R.id.message));

        // Around me starts on; worldwide is the sensor's setting on the server
        assertTrue(((Checkable) row(main, 1).findViewById(R.id.switchAlert)).isChecked());
        row(main, 2).findViewById(R.id.switchAlert).performClick();
        // The worldwide switch must reach both the server's sensor and the one saved locally.
        Host.waitFor(() -> serverSensor().isGlobalAlertEnabled() && preferences().getSensor().isGlobalAlertEnabled());

        // A toggle without network waits in the database and goes out when the tab opens again
        madeAlert("Home");
        // The new alert appears in the list, so the empty view goes away.
        Host.waitFor(() -> main.findViewById(R.id.emptyView).getVisibility() == View.GONE);
        ConnectivityManager connectivity = Host.app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the toggle cannot reach the server; the original network is kept
        // so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(main, 3).findViewById(R.id.switchAlert).performClick();
        Host.waitFor(() -> savedAlerts().get(0).getIsModified());
        assertFalse(savedAlerts().get(0).getIsOn());
        // The server still holds the alert as on while the local copy is off and marked as
        // modified.
        assertTrue(serverAlerts().get(0).getIsOn());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Opening the main screen again, with network restored, sends the pending change.
        Host.launch(MainActivity.createIntent(Host.app()));
        Host.waitFor(() -> !serverAlerts().get(0).getIsOn() && !savedAlerts().get(0).getIsModified());
    }
}
