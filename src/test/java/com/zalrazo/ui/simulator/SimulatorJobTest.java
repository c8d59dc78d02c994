/*
 * Drives the simulator screen, where the user sets their place, a quake place and a magnitude,
 * runs the wave on the map, and saves, shares or deletes the result. Each test opens the screen
 * with open, which waits until the map is ready and Simulate is enabled. Places come from
 * Host.pickPlace, the current GPS fix geocoded through Host.Geocoding, or the list of past quakes.
 * Saved simulations are read back from the repository in Dependencies with saved. The last test
 * also covers a foreign time zone, missing places, a quake too far away to feel, and a stopped
 * server.
 */
package com.zalrazo.ui.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Simulator;
import com.zalrazo.host.Host;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Every Geocoder answers with Host.Geocoding.ADDRESSES, which the current-location test fills.
 */
@Config(shadows = Host.Geocoding.class)
public class SimulatorJobTest extends AppTest {

    /**
     * These are row positions in the quake location and magnitude dialogs, passed to
     * Host.chooseInDialog.
     */
    private static final int HISTORICAL = 0;
    private static final int PLACE_ON_MAP = 1;
    private static final int MAGNITUDE_7 = 5;

    @Test
    public void aSimulationOfPickedPlacesRunsItsWaveAndIsSaved() {
        SimulatorActivity simulator = open(SimulatorActivity.createIntent(Host.app()));
        simulator.findViewById(R.id.userLocation).performClick();
        Host.pickPlace("Santiago", -33.45, -70.66);
        simulator.findViewById(R.id.quakeLocation).performClick();
        Host.chooseInDialog(PLACE_ON_MAP);
        Host.pickPlace("Valparaiso", -33.05, -71.62);
        simulator.findViewById(R.id.magnitude).performClick();
        Host.chooseInDialog(MAGNITUDE_7);

        assertEquals("Santiago", text(simulator, R.id.userLocationDescription));
        assertEquals("Valparaiso", text(simulator, R.id.quakeLocationDescription));
        assertEquals("7.0", text(simulator, R.id.magnitudeValue));
        // Santiago to Valparaiso is about 0.40 degrees of latitude (44.5 km) and 0.96 degrees of
        // longitude (about 89 km at 33 degrees south). That gives roughly 100 km, shown as 62
        // miles.
        assertEquals("Distance to the quake: 62 miles", text(simulator, R.id.distance));
        // 100 km at 3 km/s gives the 33 s shown.
        assertEquals("You would feel it moderately, 33 s after the quake", text(simulator, R.id.time));
        // One marker is the user and one the quake.
        assertEquals(2, simulator.googleMap.getMarkers().size());

        simulator.findViewById(R.id.simulate).performClick();
        assertEquals("Stop", text(simulator, R.id.simulate));
        // The wave runs 3 km a second: after 10 s it is 30 km out and reaches the user 23 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The circle's radius is in metres: 30 km, give or take 1 km.
        assertEquals(30000, simulator.googleMap.getCircles().get(0).getRadius(), 1000);
        assertEquals("You would feel it moderately, 23 s after the quake", text(simulator, R.id.time));
        // Four more minutes carry the wave past its end, and the button reads Simulate again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals("Simulate", text(simulator, R.id.simulate));

        menu(simulator, R.id.action_done);
        Host.waitFor(simulator::isFinishing);
        Simulator saved = saved().get(0);
        assertEquals("Valparaiso", saved.getQuakeLocation());
        assertEquals(7f, saved.getMagnitude(), 0f);
        // The saved time is the 33 s arrival in milliseconds.
        assertEquals(33000L, saved.getTimeMillis());
    }

    @Test
    public void theCurrentLocationAndAPastQuakeNearbyMakeASimulation() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = Host.app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.45);
        fix.setLongitude(-70.66);
        fix.setTime(System.currentTimeMillis());
        // The fix is made the last known GPS location, which is where the current-location button
        // reads it from in this test.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Plaza de Armas, Santiago, Chile");
        // ADDRESSES is static and shared by every test, so it is cleared before this answer is
        // set.
        Host.Geocoding.ADDRESSES.clear();
        Host.Geocoding.ADDRESSES.add(address);

        SimulatorActivity simulator = open(SimulatorActivity.createIntent(Host.app()));
        simulator.findViewById(R.id.useCurrentLocation).performClick();
        Host.waitFor(() -> text(simulator, R.id.userLocationDescription).startsWith("Plaza"));

        simulator.findViewById(R.id.quakeLocation).performClick();
        Host.chooseInDialog(HISTORICAL);
        Activity historical = Host.launchNextStarted();
        RecyclerView quakes = historical.findViewById(R.id.quakeList);
        // M5+ within 400 km of the user, strongest first: Ovalle, then Valparaiso
        Host.waitFor(() -> quakes.getAdapter().getItemCount() == 2);
        // Tapping the first row picks the strongest quake, Ovalle.
        quakes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.waitFor(() -> text(simulator, R.id.quakeLocationDescription).equals("13miles SW of Ovalle, Chile"));
        // Picking a past quake closes the list screen and brings its magnitude into the simulator.
        assertTrue(historical.isFinishing());
        assertEquals("5.8", text(simulator, R.id.magnitudeValue));

        // A new simulation starts from the last current location
        SimulatorActivity next = open(SimulatorActivity.createIntent(Host.app()));
        // The fix from this test is still shown by a simulator opened afterwards.
        assertEquals("Plaza de Armas, Santiago, Chile", text(next, R.id.userLocationDescription));
    }

    @Test
    public void aSavedSimulationIsSharedAndDeleted() {
        Simulator stored = new Simulator("sim-1", "Valparaiso", "Santiago", -33.05, -71.62, -33.45, -70.66,
                7f, 33000L, 99.9, 1L);
        // The stored simulation is written and waited for, so the screen opened with it edits a
        // saved one and shows delete.
        Dependencies.INSTANCE.getSimulatorRepository().updateSimulator(stored).toBlocking().first();
        SimulatorActivity simulator = open(SimulatorActivity.createIntent(Host.app(), stored));
        assertTrue(toolbar(simulator).getMenu().findItem(R.id.action_delete).isVisible());

        simulator.findViewById(R.id.share).performClick();
        // Row 0 shares the info text alone.
        Host.chooseInDialog(0);
        Intent text = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Host.app().getString(R.string.simulator_share_info), text.getStringExtra(Intent.EXTRA_TEXT));

        simulator.findViewById(R.id.share).performClick();
        Host.chooseInDialog(1);
        // The image share is awaited because the screenshot is written before the intent starts.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT.
        Intent image = shadowOf(Host.app()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri screenshot = image.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("image/jpeg", image.getType());
        // The Uri's last path segment names a non-empty JPEG under the cache folder's screenshots.
        assertTrue(new File(new File(Host.app().getCacheDir(), "screenshots"), screenshot.getLastPathSegment())
                .length() > 0);

        // Recording the screen needs the user's consent; refused, the simulator offers sharing again
        simulator.findViewById(R.id.share).performClick();
        Host.chooseInDialog(2);
        // Stop recording shows before the capture consent is answered.
        assertEquals(View.VISIBLE, simulator.findViewById(R.id.stopRecording).getVisibility());
        Intent capture = shadowOf(Host.app()).getNextStartedActivity();
        // The consent request is refused.
        shadowOf(simulator).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, simulator.findViewById(R.id.share).getVisibility());
        assertEquals(Host.app().getString(R.string.video_recording_error), ShadowToast.getTextOfLatestToast());

        menu(simulator, R.id.action_delete);
        Host.waitFor(simulator::isFinishing);
        // Deleting finishes the screen and leaves no saved simulations.
        assertTrue(saved().isEmpty());
    }

    @Test
    public void aSimulationNeedsBothPlacesAFarQuakeIsNotFeltAndPastQuakesNeedTheServer() {
        // India's clocks are 5:30 h off UTC; the recording time still reads from zero
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        SimulatorActivity simulator = open(SimulatorActivity.createIntent(Host.app()));
        // The default zone is restored right after the screen is created, so the label checked
        // below was made under Kolkata time and later tests keep the usual zone.
        TimeZone.setDefault(zone);
        assertEquals("Recording 00:00", text(simulator, R.id.recordingTextView));
        menu(simulator, R.id.action_done);
        // Done with neither place set neither finishes nor saves.
        assertFalse(simulator.isFinishing());
        assertEquals("Choose your location", text(simulator, R.id.userLocationDescription));
        assertEquals("Choose the quake location", text(simulator, R.id.quakeLocationDescription));
        assertTrue(saved().isEmpty());
        // Past quakes are looked up around the user, who has no place yet
        simulator.findViewById(R.id.quakeLocation).performClick();
        Host.chooseInDialog(HISTORICAL);
        // With no user place, choosing past quakes starts nothing.
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());

        simulator.findViewById(R.id.userLocation).performClick();
        Host.pickPlace("Lima", -12.05, -77.04);
        simulator.findViewById(R.id.quakeLocation).performClick();
        Host.chooseInDialog(PLACE_ON_MAP);
        Host.pickPlace("Valparaiso", -33.05, -71.62);
        // Lima is about 2,400 km from Valparaiso, beyond the felt radius.
        assertEquals("You would not feel this quake", text(simulator, R.id.time));

        // With the server stopped, the past-quakes screen opens but fails to load them.
        Host.stopServer();
        simulator.findViewById(R.id.quakeLocation).performClick();
        Host.chooseInDialog(HISTORICAL);
        Host.launchNextStarted();
        Host.waitFor(() -> Host.app().getString(R.string.historical_quakes_load_error)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SimulatorActivity open(Intent intent) {
        SimulatorActivity simulator = (SimulatorActivity) Host.launch(intent);
        // The map arrives asynchronously, so both it and the enabled Simulate button are awaited
        // before any test acts.
        Host.waitFor(() -> simulator.findViewById(R.id.simulate).isEnabled() && simulator.googleMap != null);
        return simulator;
    }

    private static List<Simulator> saved() {
        // Blocks for the repository's first list.
        return Dependencies.INSTANCE.getSimulatorRepository().loadSimulators().toBlocking().first();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private static void menu(Activity activity, int id) {
        // Runs a toolbar menu action as if it were tapped.
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
    }
}
