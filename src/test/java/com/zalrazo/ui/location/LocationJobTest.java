/*
 * Covers the path from the new-alert screen's "use current location" button through
 * LocationActivity when the GPS provider is off. LocationActivity sends the user to the system
 * location settings. What happens next depends on whether the provider is on when the settings
 * screen returns. The result code plays no part, since both rounds come back cancelled. The same
 * screen and location service shadow are used for both rounds, so the second click starts from the
 * state the first left behind.
 */
package com.zalrazo.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.alerts.AlertsTest;
import com.zalrazo.ui.newalert.NewAlertActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Registers Host.Geocoding as a shadow, so address lookups in this test go through that class.
 */
@Config(shadows = Host.Geocoding.class)
public class LocationJobTest extends AlertsTest {

    @Test
    public void locationTurnedOnInTheSettingsLetsTheCurrentPlaceLoad() {
        registeredMain();
        deviceAt(46.05, 14.51, "Main Street 1", "Springfield");
        LocationManager locations = Host.app().getSystemService(LocationManager.class);
        // With GPS off, the permission is already held, so the provider is the only thing standing
        // between the click and a lookup.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NewAlertActivity screen = (NewAlertActivity) Host.launch(NewAlertActivity.createIntent(Host.app()));

        // Left off: nothing is looked up
        screen.findViewById(R.id.useCurrentLocation).performClick();
        // The click starts LocationActivity first, and that activity then starts the settings
        // screen, so the two are taken in that order.
        LocationActivity asking = (LocationActivity) Host.launchNextStarted();
        Intent settings = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Returning cancelled while GPS is still off makes the activity give up, and the
        // description keeps its default text.
        shadowOf(asking).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Host.waitFor(asking::isFinishing);
        assertEquals(screen.getString(R.string.new_alert_location_desc), text(screen, R.id.locationDescription));

        // Turned on: the place loads
        screen.findViewById(R.id.useCurrentLocation).performClick();
        LocationActivity again = (LocationActivity) Host.launchNextStarted();
        settings = shadowOf(Host.app()).getNextStartedActivity();
        // The provider is switched on before the result is delivered, because the activity checks
        // it at that point.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Finishing happens at once on the result, with no wait needed; only the address lookup
        // afterwards is asynchronous.
        assertTrue(again.isFinishing());
        // The expected text is the street and city given to deviceAt, joined with a comma and a
        // space.
        Host.waitFor(() -> "Main Street 1, Springfield".equals(text(screen, R.id.locationDescription)));
    }
}
