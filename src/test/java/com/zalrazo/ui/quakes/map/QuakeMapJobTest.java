/*
 * Checks the quake map tab: nearby quakes form a cluster, single quakes get info windows, and the
 * camera survives leaving the tab. The first test writes its own quake feed to a cache file and
 * serves it. It then lets the list tab fetch that feed and switches to the map through the list's
 * map button. googleMap is read straight from the view and polled until it exists.
 */
package com.zalrazo.ui.quakes.map;

import static com.zalrazo.ui.quakes.list.QuakeListJobTest.openTab;
import static com.zalrazo.ui.quakes.list.QuakeListJobTest.rows;
import static com.zalrazo.ui.quakes.list.QuakeListJobTest.shownTab;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.quakes.details.QuakeDetailsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QuakeMapJobTest extends AppTest {

    @Test
    public void nearbyQuakesClusterAndAQuakesInfoWindowOpensItsDetails() throws Exception {
        MainActivity main = registeredMain();
        // Five quakes along the Chilean coast, within a cluster's reach at the first zoom, and one in Taiwan
        StringBuilder quakes = new StringBuilder("{\"quakes\": [");
        // Each pass writes one Chile quake. For i = 2 that is id chile-2, magnitude 4.2, time
        // -10800000 and location [-71.4, -32.5, 10.0]; the second value is the latitude, as the
        // Taiwan check below relies on. Every entry ends with a comma, and the Taiwan entry closes
        // the array and the object.
        for (int i = 0; i < 5; i++) {
            quakes.append(String.format("{\"id\": \"chile-%d\", \"mag\": 4.%d, \"place\": \"Coast of Chile\", "
                    + "\"time\": -%d, \"location\": [-71.4, %d.5, 10.0]},", i, i, (i + 1) * 3600000, -30 - i));
        }
        quakes.append("{\"id\": \"taiwan\", \"mag\": 6.1, \"place\": \"Hualien City, Taiwan\", \"time\": -600000, "
                + "\"location\": [121.87, 24.2, 18.0]}]}");
        File file = new File(Host.app().getCacheDir(), "quakes.json");
        Files.write(file.toPath(), quakes.toString().getBytes(StandardCharsets.UTF_8));
        Host.startServer(file.getPath());

        // From the list, which has fetched them, to the map
        View list = openTab(main, R.id.recentListView);
        // The adapter count is used because all six quakes must be fetched before the map opens,
        // not only the rows on screen.
        Host.waitFor(() -> rows(list).getAdapter().getItemCount() == 6);
        list.findViewById(R.id.btnMap).performClick();
        QuakeMapView view = (QuakeMapView) shownTab(main);
        // Two markers are expected: one cluster for the five Chile quakes and one for Taiwan.
        Host.waitFor(() -> view.googleMap != null && view.googleMap.getMarkers().size() == 2);
        // The cluster has no info window; the single quake's shows its place
        List<Marker> withWindow = new ArrayList<>();
        for (Marker marker : view.googleMap.getMarkers()) {
            // clickMarker returns the info window view, or null when the marker has none, which is
            // how the cluster is told apart.
            if (view.googleMap.clickMarker(marker) != null) {
                withWindow.add(marker);
            }
        }
        assertEquals(1, withWindow.size());
        Marker taiwan = withWindow.get(0);
        assertEquals(24.2, taiwan.getPosition().latitude, 1e-9);
        View window = view.googleMap.clickMarker(taiwan);
        assertEquals("Hualien City, Taiwan", ((TextView) window.findViewById(R.id.title)).getText().toString());

        // Clicking the info window must start the details screen for that quake.
        view.googleMap.clickInfoWindow(taiwan);
        QuakeDetailsActivity details = (QuakeDetailsActivity) Host.launchNextStarted();
        assertEquals("Hualien City, Taiwan", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void theCameraIsKeptWhenTheTabIsLeftAndOpenedAgain() {
        MainActivity main = registeredMain();
        QuakeMapView view = (QuakeMapView) openTab(main, R.id.recentMapView);
        Host.waitFor(() -> view.googleMap != null);
        view.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.4, -70.6), 5));

        // After switching to the list tab and back, the map must have the camera set before: zoom
        // 5, centred at -33.4, -70.6.
        openTab(main, R.id.recentListView);
        QuakeMapView reopened = (QuakeMapView) openTab(main, R.id.recentMapView);
        Host.waitFor(() -> reopened.googleMap != null);
        CameraPosition camera = reopened.googleMap.getCameraPosition();
        assertEquals(5, camera.zoom, 1e-6);
        assertEquals(-33.4, camera.target.latitude, 1e-6);
        assertEquals(-70.6, camera.target.longitude, 1e-6);
    }
}
