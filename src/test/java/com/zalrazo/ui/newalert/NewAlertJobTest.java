/*
 * Covers creating, editing, saving and deleting user alerts on NewAlertActivity. A saved alert is
 * checked on the fake server, in the local store and in the main screen's alert list. On that
 * list, row positions 1 and 2 open the around-me and global alert screens, so the first user alert
 * appears at row 3. The failure tests take away the network or stop the server and expect a toast
 * while the screen stays open.
 */
package com.zalrazo.ui.newalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrazo.R;
import com.zalrazo.data.Alert;
import com.zalrazo.host.Host;
import com.zalrazo.service.LocationUpdateService;
import com.zalrazo.ui.alerts.AlertsTest;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Host.Geocoding is installed as a shadow so that picking the current location resolves an address
 * inside the test.
 */
@Config(shadows = Host.Geocoding.class)
public class NewAlertJobTest extends AlertsTest {

    @Test
    public void aNewAlertForAPickedPlaceReachesTheServerAndTheList() {
        MainActivity main = registeredMain();
        main.findViewById(R.id.addNewAlert).performClick();
        NewAlertActivity screen = (NewAlertActivity) Host.launchNextStarted();
        ((EditText) screen.findViewById(R.id.title)).setText("Home");
        screen.findViewById(R.id.location).performClick();
        Host.pickPlace("Main Street 1, Springfield", 46.05, 14.51);
        assertEquals("Main Street 1, Springfield", text(screen, R.id.locationDescription));
        screen.findViewById(R.id.magnitude).performClick();
        // The magnitude label comes from the same string resource with 5 filled in, and the saved
        // alert later shows magnitude 5.
        assertTrue(choose(screen.getString(R.string.filter_magnitude, 5f)));
        screen.findViewById(R.id.radius).performClick();
        // The radius is chosen in the user's unit (miles at first) and kept in km
        assertTrue(choose("150"));
        // Picking 150 stores 250 as the radius, as the server check below expects.
        assertEquals("150 miles", text(screen, R.id.radiusDescription));
        // One click on the sound switch leaves the alert muted; the check below expects it to be
        // both muted and on.
        screen.findViewById(R.id.switchSound).performClick();
        menu(screen, R.id.action_done);
        Host.waitFor(screen::isFinishing);

        Alert saved = serverAlerts().get(0);
        assertEquals("Home", saved.getTitle());
        assertEquals("Main Street 1, Springfield", saved.getAddress());
        assertEquals(46.05, saved.getLatitude(), 0);
        assertEquals(14.51, saved.getLongitude(), 0);
        assertEquals(5f, saved.getMagnitude(), 0);
        assertEquals(250, saved.getRadius());
        assertTrue(saved.isMuted() && saved.getIsOn());
        // The new alert shows up on the main screen's list at row 3, after the fixed rows.
        assertEquals("Home", text(row(main, 3), R.id.title));
    }

    @Test
    public void aNewAlertAtTheCurrentLocation() {
        registeredMain();
        deviceAt(46.05, 14.51, "Main Street 1", "Springfield");
        NewAlertActivity screen = (NewAlertActivity) Host.launch(NewAlertActivity.createIntent(Host.app()));
        ((EditText) screen.findViewById(R.id.title)).setText("Here");
        screen.findViewById(R.id.useCurrentLocation).performClick();
        // Granting the permission starts the lookup, and the description fills in asynchronously.
        Host.answerPermissionRequest(screen, true);
        Host.waitFor(() -> "Main Street 1, Springfield".equals(text(screen, R.id.locationDescription)));
        // The location also goes to the server
        assertEquals(LocationUpdateService.class.getName(), lastStartedService());
        menu(screen, R.id.action_done);
        Host.waitFor(screen::isFinishing);
        Alert saved = serverAlerts().get(0);
        assertEquals("Main Street 1, Springfield", saved.getAddress());
        assertEquals(46.05, saved.getLatitude(), 0);
    }

    @Test
    public void anAlertIsEditedAndDeletedFromTheList() {
        MainActivity main = registeredMain();
        madeAlert("Home");
        row(main, 3).performClick();
        NewAlertActivity screen = (NewAlertActivity) Host.launchNextStarted();
        // Opening an existing row switches the toolbar to the edit title and loads the stored
        // title and magnitude.
        assertEquals(screen.getString(R.string.edit_alert_toolbar_title),
                ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        EditText title = screen.findViewById(R.id.title);
        assertEquals("Home", title.getText().toString());
        assertEquals(screen.getString(R.string.filter_magnitude, 5f), text(screen, R.id.magnitudeDescription));
        title.setText("Work");
        menu(screen, R.id.action_done);
        Host.waitFor(screen::isFinishing);
        assertEquals("Work", serverAlerts().get(0).getTitle());
        // The list refreshes after the edit asynchronously, so the test waits for row 3 to show
        // the new title.
        Host.waitFor(() -> "Work".equals(text(row(main, 3), R.id.title)));

        row(main, 3).performClick();
        NewAlertActivity again = (NewAlertActivity) Host.launchNextStarted();
        // The user looks elsewhere and comes back before deleting
        Host.leaveAndReturn(again);
        menu(again, R.id.action_delete);
        Host.waitFor(again::isFinishing);
        // Deleting clears both the server and the local copy.
        assertTrue(serverAlerts().isEmpty());
        assertTrue(savedAlerts().isEmpty());
        RecyclerView list = main.findViewById(R.id.alertList);
        // Only the three rows before the user alert remain.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void savingNeedsATitleAPlaceAndTheServer() {
        registeredMain();
        NewAlertActivity screen = (NewAlertActivity) Host.launch(NewAlertActivity.createIntent(Host.app()));
        TextInputLayout title = screen.findViewById(R.id.titleInputLayout);
        TextView place = screen.findViewById(R.id.locationDescription);
        menu(screen, R.id.action_done);
        // Pressing Done with nothing filled in flags both fields: an error on the title and red
        // text on the place.
        assertEquals(screen.getString(R.string.new_alert_title_error), title.getError());
        assertEquals(screen.getColor(R.color.colorPrimaryRed), place.getCurrentTextColor());
        ((EditText) screen.findViewById(R.id.title)).setText("Home");
        // Typing a title clears its error right away, without another Done.
        assertNull(title.getError());
        screen.findViewById(R.id.location).performClick();
        Host.pickPlace("Main Street 1", 46.05, 14.51);
        assertEquals(screen.getColor(R.color.colorSecondaryText), place.getCurrentTextColor());

        ConnectivityManager connectivity = Host.app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the screen sees "offline"; the screen only shows a toast
        // and sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(screen, R.id.action_done);
        assertEquals(screen.getString(R.string.common_no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Host.stopServer();
        menu(screen, R.id.action_done);
        // With the network back but the server stopped, the save fails asynchronously. The screen
        // stays open and nothing is kept locally.
        Host.waitFor(() -> screen.getString(R.string.new_alert_not_saved_alert).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(savedAlerts().isEmpty());
    }

    @Test
    public void theCurrentPlaceAndDeletingCanFail() {
        MainActivity main = registeredMain();
        madeAlert("Home");
        // Only coordinates are given here, so the address lookup for the current place finds
        // nothing.
        deviceAt(46.05, 14.51);
        row(main, 3).performClick();
        NewAlertActivity screen = (NewAlertActivity) Host.launchNextStarted();
        // Location refused: nothing is looked up; no address for the place: the user is told
        screen.findViewById(R.id.useCurrentLocation).performClick();
        Host.answerPermissionRequest(screen, false);
        // Refusing the permission adds no dialog, so the count stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // no loading dialog
        screen.findViewById(R.id.useCurrentLocation).performClick();
        Host.answerPermissionRequest(screen, true);
        Host.waitFor(() -> screen.getString(R.string.common_loading_location_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed lookup leaves the alert's stored address in place.
        assertEquals("Main Street 1", text(screen, R.id.locationDescription));

        Host.stopServer();
        menu(screen, R.id.action_delete);
        Host.waitFor(() -> screen.getString(R.string.new_alert_not_deleted_alert).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A failed delete leaves the local alert, so one stays.
        assertEquals(1, savedAlerts().size());
    }

    /**
     * Drains the started-service queue and returns the class name of the last entry, or null if
     * nothing was started.
     */
    private static String lastStartedService() {
        String last = null;
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            last = started.getComponent().getClassName();
        }
        return last;
    }
}
