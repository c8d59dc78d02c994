/*
 * Opens the Places autocomplete overlay limited to addresses and reports the chosen place through
 * the shared event bus, not as an activity result to the caller. A caller uses start, which
 * launches this screen with a request code and returns a stream of picker events filtered to that
 * code. onCreate passes the same code to the autocomplete screen, and onActivityResult posts
 * either the address with coordinates or null, then closes this screen.
 */
package com.zalrazo.ui.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.zalrazo.Analytics;
import com.zalrazo.Dependencies;
import com.zalrazo.data.PlaceData;
import com.zalrazo.evenbus.events.PlacePickerEvent;

import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class PlacePickerActivity extends AppCompatActivity {

    public static final String EXTRAS_REQUEST_CODE = "EXTRAS_REQUEST_CODE";

    private int requestCode;

    /**
     * The filter is the only thing that routes an event to its caller, so each open picker needs
     * its own request code.
     */
    public static Observable<PlacePickerEvent> start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PlacePickerActivity.class);
        intent.putExtra(EXTRAS_REQUEST_CODE, requestCode);
        activity.startActivity(intent);
        return Dependencies.INSTANCE.getEventBus()
                .observe(PlacePickerEvent.class)
                .filter(event -> event.getRequestCode() == requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 if the extra is missing; start always sets it.
        requestCode = getIntent().getIntExtra(EXTRAS_REQUEST_CODE, 0);

        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .setTypeFilter(TypeFilter.ADDRESS)
                .build(this);
        // Reuses the caller's request code for the autocomplete screen, so the result check below
        // can compare against it. A recreated screen (saved state) has it open already.
        if (savedInstanceState == null) {
            startActivityForResult(intent, requestCode);
        }
        Dependencies.INSTANCE.getAnalytics().logContentView(Analytics.SCREEN_PLACE_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as the user cancelling the overlay, goes to the else branch.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);

            PlaceData placeData = new PlaceData();
            placeData.setAddress(place.getAddress());
            placeData.setLatitude(place.getLatLng().latitude);
            placeData.setLongitude(place.getLatLng().longitude);

            Dependencies.INSTANCE.getEventBus().post(new PlacePickerEvent(this.requestCode, placeData));
        } else {
            // Posting a null place still notifies the subscriber, so it learns that the pick ended
            // without a result.
            Dependencies.INSTANCE.getEventBus().post(new PlacePickerEvent(this.requestCode, null));
        }

        // This screen exists only to host the overlay, so it closes as soon as the result arrives.
        finish();
        super.onActivityResult(this.requestCode, resultCode, data);
    }
}
