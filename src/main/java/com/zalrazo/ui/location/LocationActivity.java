package com.zalrazo.ui.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.zalrazo.Dependencies;
import com.zalrazo.RequestCode;
import com.zalrazo.evenbus.events.LocationEvent;
import com.zalrazo.managers.AndroidDeviceManager;

import rx.Observable;

/**
 * Invisible screen that asks the user to turn location on in Android's location settings, posts
 * whether it is on and closes.
 */
public class LocationActivity extends Activity {

    public static final String EXTRAS_REQUEST_CODE = "EXTRAS_REQUEST_CODE";

    private int requestCode;

    /**
     * Opens the screen and returns the stream of location events for this request code. Subscribe
     * at once: the answer is posted only once.
     */
    public static Observable<LocationEvent> start(Context context, int requestCode) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra(EXTRAS_REQUEST_CODE, requestCode);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Only events carrying this request code pass, so answers to other callers of start never
        // reach this stream.
        return Dependencies.INSTANCE.getEventBus()
                .observe(LocationEvent.class)
                .filter(event -> event.getRequestCode() == requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives request code 0.
        requestCode = getIntent().getIntExtra(EXTRAS_REQUEST_CODE, 0);
        if (isLocationOn()) {
            postResultAndFinish();
        } else if (savedInstanceState == null) {
            // Only on first creation: after a recreation the settings screen is already open, and
            // its return still arrives in onActivityResult.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    RequestCode.LOCATION_ACTIVITY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no result: location is checked again instead.
        postResultAndFinish();
    }

    private boolean isLocationOn() {
        return AndroidDeviceManager.newInstance(this).isLocationAvailable();
    }

    private void postResultAndFinish() {
        // Posts the state read now, after any change in settings, then closes so nothing stays on
        // screen.
        Dependencies.INSTANCE.getEventBus().post(new LocationEvent(requestCode, isLocationOn()));
        finish();
    }
}
