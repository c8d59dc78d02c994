// Stand-in for Places' Autocomplete: the intent that opens the autocomplete screen, and the place
// read back from the screen's result intent (extras EXTRA_NAME, EXTRA_ADDRESS, EXTRA_LAT,
// EXTRA_LNG).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_FIELDS = "fields";
    public static final String EXTRA_TYPE_FILTER = "type_filter";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";

    private Autocomplete() {
    }

    /**
     * The position is null when the result carries none.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra(EXTRA_LAT) && intent.hasExtra(EXTRA_LNG)
                ? new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0))
                : null;
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_AUTOCOMPLETE);

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            intent.putExtra(EXTRA_MODE, mode);
            intent.putExtra(EXTRA_FIELDS, new ArrayList<>(fields));
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            intent.putExtra(EXTRA_TYPE_FILTER, typeFilter);
            return this;
        }

        /**
         * The library's intent opens its own autocomplete activity. This one names only the action
         * and the app's package, so an activity in the app must handle that action.
         */
        public Intent build(Context context) {
            return new Intent(intent).setPackage(context.getPackageName());
        }
    }
}
