/*
 * Checks the list of saved simulations on the main screen's simulator tab. The empty view shows
 * first; then a simulation saved while the tab shows appears as a row. The add button starts a
 * blank simulator, and the row opens the saved one for editing. A change of distance units in
 * Settings is checked on the row after returning.
 */
package com.zalrazo.ui.simulator.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Simulator;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.settings.SettingsActivity;
import com.zalrazo.ui.simulator.SimulatorActivity;

import org.junit.Test;

public class SimulatorListJobTest extends AppTest {

    @Test
    public void savedSimulationsAreListedAndOpenForEditing() {
        MainActivity main = registeredMain();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.simulatorView, 0);
        // With nothing saved, the empty view shows.
        Host.waitFor(() -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        // A simulation saved while the tab shows appears in it
        Dependencies.INSTANCE.getSimulatorRepository().updateSimulator(new Simulator("sim-1", "Valparaiso",
                "Santiago", -33.05, -71.62, -33.45, -70.66, 7f, 33000L, 99.9, 1L)).toBlocking().first();
        RecyclerView list = main.findViewById(R.id.simulatorList);
        // The tab picks up the saved simulation without being reopened.
        Host.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        assertEquals("Valparaiso", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The stored 99.9 reads as 62 miles here, and as 100 km once kilometers are chosen.
        assertEquals("Distance: 62 miles", ((TextView) row.findViewById(R.id.depth)).getText().toString());
        assertEquals("33 s", ((TextView) row.findViewById(R.id.time)).getText().toString().trim());

        main.findViewById(R.id.addSimulator).performClick();
        Intent add = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SimulatorActivity.class.getName(), add.getComponent().getClassName());
        // Add starts a simulator with no simulation extra, that is, a new one.
        assertFalse(add.hasExtra("EXTRAS_SIMULATOR"));

        row.performClick();
        // Tapping the row opens that simulation with delete offered.
        SimulatorActivity edit = (SimulatorActivity) Host.launchNextStarted();
        assertEquals("Valparaiso",
                ((TextView) edit.findViewById(R.id.quakeLocationDescription)).getText().toString());
        assertTrue(((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_delete).isVisible());

        // Kilometers chosen in Settings show in the tab on return
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.settings, 0);
        SettingsActivity settings = (SettingsActivity) Host.launchNextStarted();
        settings.findViewById(R.id.distanceUnits).performClick();
        // Row 0 of the units dialog is kilometers.
        Host.chooseInDialog(0);
        settings.onBackPressed();
        // Back finishes Settings, and Host.destroyFinished pauses, stops and destroys it as the
        // system would.
        Host.destroyFinished(settings);
        Host.waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.depth)).getText().toString()
                .equals("Distance: 100 km"));
    }
}
