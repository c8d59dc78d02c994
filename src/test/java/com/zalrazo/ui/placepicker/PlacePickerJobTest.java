/*
 * Covers PlacePickerActivity as opened from the new-alert screen's location field. The picker
 * starts an overlay autocomplete limited to addresses. It must not start a second one when it is
 * recreated while the autocomplete is open. Cancelling it picks no place, so Done then marks the
 * place field red and the screen stays open.
 */
package com.zalrazo.ui.placepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.alerts.AlertsTest;
import com.zalrazo.ui.newalert.NewAlertActivity;

import org.junit.Test;

public class PlacePickerJobTest extends AlertsTest {

    @Test
    public void thePickerAsksTheAutocompleteForAnAddressAndACancelPicksNothing() {
        registeredMain();
        NewAlertActivity screen = (NewAlertActivity) Host.launch(NewAlertActivity.createIntent(Host.app()));
        screen.findViewById(R.id.location).performClick();
        // The click starts the picker, and the picker then starts the autocomplete, so the two are
        // taken in that order.
        PlacePickerActivity first = (PlacePickerActivity) Host.launchNextStarted();
        Intent autocomplete = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AutocompleteActivityMode.OVERLAY, autocomplete.getSerializableExtra(Autocomplete.EXTRA_MODE));
        // The autocomplete intent carries its mode and type filter as serializable extras.
        assertEquals(TypeFilter.ADDRESS, autocomplete.getSerializableExtra(Autocomplete.EXTRA_TYPE_FILTER));
        // Rotated with the autocomplete open, the picker does not open a second one
        PlacePickerActivity picker = (PlacePickerActivity) Host.recreate(first);
        // An empty queue shows recreation did not start another autocomplete.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        shadowOf(picker).receiveResult(autocomplete, Activity.RESULT_CANCELED, null);
        Host.waitFor(picker::isFinishing);
        // A cancelled result leaves the default location description in place.
        assertEquals(screen.getString(R.string.new_alert_location_desc), text(screen, R.id.locationDescription));
        menu(screen, R.id.action_done);
        assertEquals(screen.getColor(R.color.colorPrimaryRed),
                ((TextView) screen.findViewById(R.id.locationDescription)).getCurrentTextColor());
        // Done refuses to save without a place: the description turns red and the screen stays
        // open.
        assertFalse(screen.isFinishing());
    }
}
