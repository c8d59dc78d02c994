/*
 * Opens the filter screen from the main screen's menu, once for the recent quake list and once for
 * the map. It changes the choices by index in the filter dialogs, then backs out. It waits until
 * the list or map shows the quakes that match. The list helpers and the expected recent titles
 * come from QuakeListJobTest.
 */
package com.zalrazo.ui.filter;

import static com.zalrazo.ui.quakes.list.QuakeListJobTest.menu;
import static com.zalrazo.ui.quakes.list.QuakeListJobTest.openTab;
import static com.zalrazo.ui.quakes.list.QuakeListJobTest.titles;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.quakes.list.QuakeListJobTest;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class FilterJobTest extends AppTest {

    @Test
    public void theListsFilterAndSortReloadTheList() {
        MainActivity main = registeredMain();
        View list = openTab(main, R.id.recentListView);
        // The unfiltered list must load first, so that any later change comes from the filter.
        Host.waitFor(() -> titles(list).equals(QuakeListJobTest.RECENT));

        menu(main, R.id.action_filter);
        FilterActivity filter = (FilterActivity) Host.launchNextStarted();
        // The sort option is shown when the filter is opened from the list.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.sort).getVisibility());
        filter.findViewById(R.id.sort).performClick();
        Host.chooseInDialog(1); // Magnitude
        filter.findViewById(R.id.magnitude).performClick();
        Host.chooseInDialog(4); // 5.5 and above
        filter.findViewById(R.id.period).performClick();
        Host.chooseInDialog(2); // Last week
        filter.onBackPressed();
        // Destroys the filter screen, which finished on back, so the main screen comes back into
        // focus.
        Host.destroyFinished(filter);

        // A longer period fetches the older quakes from the server
        Host.waitFor(() -> titles(list).equals(Arrays.asList(
                "21miles NE of Hualien City, Taiwan", "13miles SW of Ovalle, Chile")));
    }

    @Test
    public void theMapsFilterHasNoSortAndReloadsTheMap() {
        MainActivity main = registeredMain();
        View list = openTab(main, R.id.recentListView);
        Host.waitFor(() -> titles(list).equals(QuakeListJobTest.RECENT));
        // Switches the tab from the list to the map.
        list.findViewById(R.id.btnMap).performClick();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.fragmentHolder)).getMapAsync(map::set);
        // The map starts with four markers, one for each recent quake.
        Host.waitFor(() -> map.get() != null && map.get().getMarkers().size() == 4);

        menu(main, R.id.action_filter);
        FilterActivity filter = (FilterActivity) Host.launchNextStarted();
        // The sort option is hidden when the filter is opened from the map.
        assertEquals(View.GONE, filter.findViewById(R.id.sort).getVisibility());
        filter.findViewById(R.id.region).performClick();
        Host.chooseInDialog(7); // South America
        filter.onBackPressed();
        Host.destroyFinished(filter);

        Host.waitFor(() -> map.get().getMarkers().size() == 1);
        // Only the one South American quake remains, at latitude -30.75.
        assertEquals(-30.75, map.get().getMarkers().get(0).getPosition().latitude, 1e-9);
    }
}
