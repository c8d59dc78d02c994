/*
 * Drives the sensor map screen end to end on Robolectric, with Host standing in for the device,
 * the server and the geocoder. Each test first calls openSensorMapWithThisSensorInZagreb, which
 * places the phone in Zagreb, runs the location upload, and opens the map from the drawer. That
 * helper also fills the shared main and toolbar fields that the tests use afterwards. The first
 * test picks a place, toggles the sensor counts, moves to the current location and shares. The
 * second pans the map, cancels a place pick, and checks what a server failure and a lost network
 * show.
 */
package com.zalrazo.ui.sensormap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.service.LocationUpdateService;
import com.zalrazo.ui.main.MainActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * With this shadow, every Geocoder returns up to maxResults of the addresses held in
 * Host.Geocoding.ADDRESSES.
 */
@Config(shadows = Host.Geocoding.class)
public class SensorMapJobTest extends AppTest {

    /**
     * The phone's GPS fix, the picked place and the pan target all use these coordinates, so the
     * one uploaded sensor falls in the shown area.
     */
    private static final double ZAGREB_LAT = 45.813;
    private static final double ZAGREB_LNG = 15.977;

    /**
     * Set only by openSensorMapWithThisSensorInZagreb, so each test must call it before using this
     * field or toolbar.
     */
    private MainActivity main;
    private Toolbar toolbar;

    @Test
    public void pickAPlaceSeeItsSensorsUseTheCurrentLocationAndShare() {
        SensorMapView map = openSensorMapWithThisSensorInZagreb();
        TextView total = map.findViewById(R.id.totalSensors);
        // Host.waitFor idles the main looper and polls every 20 ms, failing after 20 s; the count
        // reads 0 before any place or pan centres the map.
        Host.waitFor(() -> total.getText().toString().equals("Sensors in this area: 0"));

        map.findViewById(R.id.location).performClick();
        // Launches the picker the app started, answers its autocomplete request with RESULT_OK and
        // these values, and waits for the picker to finish.
        Host.pickPlace("Trg bana Jelacica, Zagreb", ZAGREB_LAT, ZAGREB_LNG);
        Host.waitFor(() -> total.getText().toString().equals("Sensors in this area: 1"));
        assertEquals("Trg bana Jelacica, Zagreb", text(map, R.id.locationDescription));

        // The thirteenth cell of the flexbox holds the uploaded sensor, so it reads 1, but the
        // count stays hidden until the toolbar asks to show it.
        TextView centre = cell(map, 12);
        assertEquals("1", centre.getText().toString());
        assertEquals(View.GONE, centre.getVisibility());
        toolbar.getMenu().performIdentifierAction(R.id.action_show_sensors, 0);
        assertEquals(View.VISIBLE, centre.getVisibility());
        // Once the counts show, the toolbar swaps in the hide action.
        assertTrue(toolbar.getMenu().findItem(R.id.action_hide_sensors).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_hide_sensors, 0);
        assertEquals(View.GONE, centre.getVisibility());

        // The phone is now in Split, where no sensor is
        Host.location(43.508, 16.440);
        Address split = new Address(Locale.getDefault());
        split.setAddressLine(0, "Riva 1, Split");
        // ADDRESSES is a static list shared by every test, so it is cleared before this answer is
        // set.
        Host.Geocoding.ADDRESSES.clear();
        Host.Geocoding.ADDRESSES.add(split);
        // Host.location granted the permission and sent the Split fix, so the screen geocodes it
        // and recounts the sensors there.
        map.findViewById(R.id.useCurrentLocation).performClick();
        Host.waitFor(() -> "Riva 1, Split".equals(text(map, R.id.locationDescription))
                && total.getText().toString().equals("Sensors in this area: 0"));

        // Drops earlier starts, so the activity read below can only be one started by the share.
        shadowOf(Host.app()).clearNextStartedActivities();
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send intent is awaited rather than read at once, since it may be started after other
        // work on the main thread.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Host.app().getString(R.string.play_store_uri)));
    }

    @Test
    public void aPanReloadsTheCellsACancelledPickChangesNothingAndFailuresReadZero() {
        SensorMapView map = openSensorMapWithThisSensorInZagreb();
        TextView total = map.findViewById(R.id.totalSensors);
        Host.waitFor(() -> total.getText().toString().equals("Sensors in this area: 0"));
        // A one-element array lets the map callback store the map, because a lambda cannot assign
        // a local variable.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.fragmentHolder)).getMapAsync(ready -> googleMap[0] = ready);
        Host.waitFor(() -> googleMap[0] != null);
        // Panning to Zagreb, rather than picking a place, is what brings the count from 0 to 1
        // here.
        pan(googleMap[0], ZAGREB_LAT, ZAGREB_LNG);
        Host.waitFor(() -> total.getText().toString().equals("Sensors in this area: 1"));

        map.findViewById(R.id.location).performClick();
        Activity picker = Host.launchNextStarted();
        // The picker's own autocomplete request is answered RESULT_CANCELED, so no place comes
        // back.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Host.waitFor(picker::isFinishing);
        // After the cancel the camera and the centre cell are still where the pan left them.
        assertEquals(ZAGREB_LAT, googleMap[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals("1", cell(map, 12).getText().toString());

        Host.stopServer();
        // With the server stopped, a pan of 0.01 degrees east forces a new load, which fails: a
        // toast appears and both the total and the cell fall to 0.
        pan(googleMap[0], ZAGREB_LAT, ZAGREB_LNG + 0.01);
        Host.waitFor(() -> Host.app().getString(R.string.sensor_map_sensor_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sensors in this area: 0", total.getText().toString());
        assertEquals("0", cell(map, 12).getText().toString());

        // Host.wifi(false) clears the active network and broadcasts the disconnect, so the next
        // load ends in the no-internet toast instead.
        Host.wifi(false);
        pan(googleMap[0], ZAGREB_LAT, ZAGREB_LNG);
        Host.waitFor(() -> Host.app().getString(R.string.common_no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", cell(map, 12).getText().toString());

        // Leaving the screen keeps where the user panned to, for the next open
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.alertsView, 0);
        // The last pan went back to ZAGREB_LNG, not to ZAGREB_LNG + 0.01, and that is the
        // longitude saved on leaving.
        assertEquals(ZAGREB_LNG, preferences().getSensorMap().getLng(), 1e-6);
    }

    /**
     * The fix is set before the upload service runs, and the drawer is opened only after that
     * service stops itself, so the map loads with this sensor already uploaded in Zagreb.
     */
    private SensorMapView openSensorMapWithThisSensorInZagreb() {
        Host.location(ZAGREB_LAT, ZAGREB_LNG);
        main = registeredMain();
        // Host.runStartedService discards the starts of other services until it finds this one,
        // then creates and starts it.
        LocationUpdateService upload = Host.runStartedService(LocationUpdateService.class);
        Host.waitFor(() -> shadowOf(upload).isStoppedBySelf());
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.sensorMapView, 0);
        toolbar = main.findViewById(R.id.toolbar);
        // The screen is the first child of viewHolder, added when the drawer item is chosen.
        return (SensorMapView) ((ViewGroup) main.findViewById(R.id.viewHolder)).getChildAt(0);
    }

    /** The user drags the map to centre it here. */
    private static void pan(GoogleMap map, double lat, double lng) {
        // The current zoom is kept, so only the centre moves.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), map.getCameraPosition().zoom));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static TextView cell(SensorMapView map, int index) {
        // Each flexbox child is a group whose first child is the TextView with that cell's count.
        return (TextView) ((ViewGroup) ((ViewGroup) map.findViewById(R.id.flexbox)).getChildAt(index)).getChildAt(0);
    }
}
