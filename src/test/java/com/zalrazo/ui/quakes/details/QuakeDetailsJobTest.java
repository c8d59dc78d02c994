/*
 * Drives the quake details screen through its features: the distance from the stored sensor or
 * from a fresh device location, adding and removing a bookmark, sharing as text or as a
 * screenshot, starting an alert or a simulation, and loading a quake known only by its id. Most
 * tests open the screen with open, which first fetches the complete quake from the test server.
 * Views are read back through the toolbar and text helpers, and asynchronous results are polled
 * with Host.waitFor.
 */
package com.zalrazo.ui.quakes.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.BookmarkedQuake;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Sensor;
import com.zalrazo.host.Host;
import com.zalrazo.service.LocationUpdateService;
import com.zalrazo.ui.newalert.NewAlertActivity;
import com.zalrazo.ui.simulator.SimulatorActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class QuakeDetailsJobTest extends AppTest {

    /**
     * Place of sample-q1, expected as the toolbar title, in the share text and as the location
     * description in the alert and simulator screens.
     */
    private static final String OVALLE = "13miles SW of Ovalle, Chile";

    @Test
    public void showsTheQuakeWithItsDistanceFromTheSensor() {
        registeredMain();
        // The sensor's last location upload put it in Santiago
        Sensor sensor = preferences().getSensor();
        sensor.setLat(-33.45);
        sensor.setLng(-70.66);
        // The sensor is saved before the screen opens so the distance is computed at launch. From
        // Santiago to the quake, whose marker sits at latitude -30.75, that gives the 191 miles
        // asserted below.
        preferences().setSensor(sensor);
        QuakeDetailsActivity details = open("sample-q1");

        assertEquals(OVALLE, toolbar(details).getTitle());
        assertEquals("5.8", text(details, R.id.magnitudeValue));
        assertEquals("Distance: 191 miles", text(details, R.id.distance));
        // The map arrives asynchronously, so both the map and its single marker are awaited before
        // the position is read.
        Host.waitFor(() -> details.googleMap != null && details.googleMap.getMarkers().size() == 1);
        assertEquals(-30.75, details.googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void distanceNotAvailableAsksForTheLocationAndShowsTheDistance() {
        registeredMain();
        QuakeDetailsActivity details = open("sample-q1");
        assertEquals(Host.app().getString(R.string.quake_details_distance_not_available), text(details, R.id.distance));

        // The device is in Santiago, with GPS on
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.45);
        here.setLongitude(-70.66);
        LocationManager locations = Host.app().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Started services are cleared so the next started service read below can only come from
        // this click and its permission answer.
        shadowOf(Host.app()).clearStartedServices();
        details.findViewById(R.id.distance).performClick();
        // The click asks for the location permission. Granting it lets the GPS last-known fix in
        // Santiago be used, which gives the same 191 miles as the sensor test.
        Host.answerPermissionRequest(details, true);
        Host.waitFor(() -> text(details, R.id.distance).equals("Distance: 191 miles"));
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aBookmarkIsAddedAndRemoved() {
        registeredMain();
        QuakeDetailsActivity details = open("sample-q1");
        Menu menu = toolbar(details).getMenu();
        Host.waitFor(() -> menu.findItem(R.id.action_add_bookmark).isVisible());
        // Before any bookmark exists, only the add item shows. Each action swaps which of the two
        // items is visible and shows its own toast.
        assertFalse(menu.findItem(R.id.action_remove_bookmark).isVisible());

        menu.performIdentifierAction(R.id.action_add_bookmark, 0);
        Host.waitFor(() -> menu.findItem(R.id.action_remove_bookmark).isVisible());
        assertEquals(Host.app().getString(R.string.quake_details_bookmark_added), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.findItem(R.id.action_add_bookmark).isVisible());
        // The repository is checked as well, so the test covers what is stored and not only the
        // menu state.
        assertTrue(isBookmarked(details));

        menu.performIdentifierAction(R.id.action_remove_bookmark, 0);
        Host.waitFor(() -> menu.findItem(R.id.action_add_bookmark).isVisible());
        assertEquals(Host.app().getString(R.string.quake_details_bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(isBookmarked(details));
    }

    @Test
    public void sharesAsTextAndAsAPicture() {
        registeredMain();
        QuakeDetailsActivity details = open("sample-q1");
        Host.waitFor(() -> details.googleMap != null);

        toolbar(details).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The share action opens a choice dialog. Item 0 sends plain text built from the magnitude
        // and the place.
        Host.chooseInDialog(0); // As text
        Intent text = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("A magnitude 5.8 earthquake: " + OVALLE, text.getStringExtra(Intent.EXTRA_TEXT));

        toolbar(details).getMenu().performIdentifierAction(R.id.action_share, 0);
        Host.chooseInDialog(1); // As a picture
        // A one-element array holds the intent because the waitFor lambda can capture only
        // effectively final locals.
        Intent[] chooser = new Intent[1];
        Host.waitFor(() -> (chooser[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        // The picture goes out through a chooser, so the actual send intent is the chooser's
        // EXTRA_INTENT.
        Intent picture = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", picture.getType());
        Uri uri = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zalrazo.fileprovider", uri.getAuthority());
        // Exactly one screenshot file must exist in the cache, and the shared URI from the app's
        // file provider must name it as its last segment.
        File[] screenshots = new File(Host.app().getCacheDir(), "screenshots").listFiles();
        assertEquals(1, screenshots.length);
        assertEquals(screenshots[0].getName(), uri.getLastPathSegment());
    }

    @Test
    public void anAlertAndASimulationStartFromTheQuake() {
        registeredMain();
        QuakeDetailsActivity details = open("sample-q1");

        toolbar(details).getMenu().performIdentifierAction(R.id.action_add_alert, 0);
        // Each toolbar action starts an activity with the quake's place filled in;
        // launchNextStarted brings up whatever the action started.
        NewAlertActivity alert = (NewAlertActivity) Host.launchNextStarted();
        assertEquals(OVALLE, text(alert, R.id.locationDescription));
        assertEquals("4.0 and above", text(alert, R.id.magnitudeDescription));

        toolbar(details).getMenu().performIdentifierAction(R.id.action_add_simulation, 0);
        SimulatorActivity simulator = (SimulatorActivity) Host.launchNextStarted();
        assertEquals(OVALLE, text(simulator, R.id.quakeLocationDescription));
    }

    @Test
    public void aQuakeKnownOnlyByIdIsFetchedAndWithoutAQuakeTheScreenCloses() {
        registeredMain();
        Quake partial = Quake.newInstance();
        // A quake holding only its id makes the screen fetch the rest, so the title and magnitude
        // appear only after that load finishes.
        partial.setId("sample-q4");
        QuakeDetailsActivity details = (QuakeDetailsActivity) Host.launch(
                QuakeDetailsActivity.createIntent(Host.app(), partial));
        Host.waitFor(() -> "21miles NE of Hualien City, Taiwan".equals(toolbar(details).getTitle()));
        assertEquals("6.1", text(details, R.id.magnitudeValue));
        // The fetched quake is kept in the database
        assertEquals("sample-q4", Dependencies.INSTANCE.getQuakesRepository()
                .loadQuakesFromDatabase().toBlocking().single().get(0).getId());

        QuakeDetailsActivity empty = (QuakeDetailsActivity) Host.launch(
                new Intent(Host.app(), QuakeDetailsActivity.class));
        // An intent carrying no quake leaves nothing to show, and the screen must already be
        // finishing right after launch.
        assertTrue(empty.isFinishing());
    }

    /**
     * Fetches the full quake from the test server and checks that it has a place, so every screen
     * opened this way starts from a complete quake rather than a partial one.
     */
    static QuakeDetailsActivity open(String id) {
        Quake quake = Dependencies.INSTANCE.getQuakesRepository().loadQuakeFromServerById(id).toBlocking().single();
        assertNotNull(quake.getPlace());
        return (QuakeDetailsActivity) Host.launch(QuakeDetailsActivity.createIntent(Host.app(), quake));
    }

    private static boolean isBookmarked(QuakeDetailsActivity details) {
        // Asks the bookmarks repository about the quake the activity actually holds, read from its
        // extras, and blocks until the answer arrives.
        return Dependencies.INSTANCE.getBookmarkedQuakesRepository()
                .quakeIsBookmarked(new BookmarkedQuake(details.getQuakeFromExtras())).toBlocking().single();
    }

    private static Toolbar toolbar(android.app.Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
