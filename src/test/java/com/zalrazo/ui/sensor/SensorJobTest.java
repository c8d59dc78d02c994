/*
 * Exercises the sensor tab with real drawing. It covers the live graph and trigger list under
 * simulated shaking, the zoom scale and its limits, the meter bars and the wait banner, and the
 * location-off dialog. Each test opens the tab through openSensorTab, which stores the main
 * activity in a field that reopen later uses to leave the tab and return to it. Accelerometer
 * samples come from Host.accelerate, and animations are advanced by idling the main looper.
 */
package com.zalrazo.ui.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.service.quakedetection.QuakeDetectionService;
import com.zalrazo.service.sensor.SensorModeService;
import com.zalrazo.ui.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// The graph is laid out when first drawn, which takes real drawing
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorJobTest extends AppTest {

    private MainActivity main;
    /**
     * Counts shake samples across waitFor polls; its parity alternates the sideways push between
     * +5 and -5.
     */
    private int shakes;

    @Test
    public void theSensorTabDrawsTheShakeListsItsTriggerZoomsAndExplains() {
        SensorView sensor = openSensorTab();
        GraphView graph = child(sensor.graphViewContainer, GraphView.class);
        // The last sample's height at rest is the baseline that a shake must rise above, meaning a
        // smaller y.
        float rest = graph.getLastSampleY();
        for (int i = 0; i < 1000; i++) {
            // A thousand resting samples, with only gravity on the z axis, feed the view a steady
            // signal before any shake.
            Host.accelerate(0, 0, 9.81f);
        }
        TextView peak = sensor.findViewById(R.id.last_magnitude);
        Host.waitFor(() -> {
            // Each poll adds one sample and flips the sideways push. Polling stops once one
            // trigger is listed, the peak label shows more than 0.3 g, and the trace has risen
            // above its resting height.
            Host.accelerate(shakes++ % 2 == 0 ? 5 : -5, 0, 9.81f);
            return sensor.triggersList.getChildCount() == 1 && peak.length() > 0 && magnitude(peak) > 0.3
                    && graph.getLastSampleY() < rest;
        });
        View trigger = sensor.triggersList.getChildAt(0);
        assertTrue(magnitude(trigger.findViewById(R.id.magnitude)) > 0.3);
        assertEquals("Just now", ((TextView) trigger.findViewById(R.id.time)).getText().toString());

        TextView scale = child(sensor.graphViewContainer, TextView.class);
        // The scale starts at 0.50 g. Zooming in halves it to 0.25 g, and two zoom-outs double it
        // twice to 1.00 g.
        assertEquals("0.50 g", scale.getText().toString());
        sensor.zoomIn.performClick();
        assertEquals("0.25 g", scale.getText().toString());
        sensor.zoomOut.performClick();
        sensor.zoomOut.performClick();
        assertEquals("1.00 g", scale.getText().toString());

        sensor.findViewById(R.id.tv_sensor_mode_state).performClick();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.sensor_explanation_description),
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) explanation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !explanation.isShowing());
    }

    @Test
    public void zoomStopsAtItsLimitsAndTheScaleIsKept() {
        SensorView sensor = openSensorTab();
        for (int i = 0; i < 3; i++) {
            sensor.zoomIn.performClick();
        }
        // Three zoom-ins reach the lower limit and disable zoom in; one zoom-out enables it again.
        assertFalse(sensor.zoomIn.isEnabled());
        sensor.zoomOut.performClick();
        assertTrue(sensor.zoomIn.isEnabled());
        // Doubling up to 2 g, then in steps of 2 g up to the top of 6 g
        for (int i = 0; i < 7; i++) {
            sensor.zoomOut.performClick();
        }
        assertFalse(sensor.zoomOut.isEnabled());

        SensorView reopened = reopen(R.id.sensorView);
        // After the upper limit is reached, the reopened tab must show the final scale of 8.00 g,
        // so the zoom outlasts leaving the tab.
        assertEquals("8.00 g", child(reopened.graphViewContainer, TextView.class).getText().toString());
    }

    @Test
    public void theMeterBarsTakeTheirWidthAndTheWaitBannerKeepsItsPlace() {
        SensorView sensor = openSensorTab();
        MercalliScale meter = sensor.mercalliScale;
        Bitmap drawn = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(drawn));
        // A column near the right end of the bars, which start at the left margin
        int x = (int) (meter.getResources().getDimension(R.dimen.view_sensor_internal_margin)
                + meter.getResources().getDimension(R.dimen.mercalli_view_equalizer_item_width)) - 4;
        boolean bar = false;
        for (int y = 0; y < drawn.getHeight(); y++) {
            // Any pixel with non-zero alpha anywhere in the column counts as the bar.
            bar |= Color.alpha(drawn.getPixel(x, y)) > 0;
        }
        assertTrue(bar);

        // A trigger slides the banner in; it slides out when its short window ends
        WaitWindowView banner = sensor.waitWindowView;
        sensor.addDetectedTrigger(System.currentTimeMillis(), 0.5f);
        animate();
        // The banner's resting position after its slide-in is kept for comparison at the end.
        float shown = banner.getTranslationY();
        Host.waitFor(() -> {
            animate();
            // Each poll plays another 500 ms of animation, until the banner has slid out and
            // become invisible.
            return banner.getVisibility() == View.INVISIBLE;
        });
        // The third trigger in the long window brings the long message in, the fourth keeps it there
        for (int i = 0; i < 3; i++) {
            sensor.addDetectedTrigger(System.currentTimeMillis(), 0.5f);
            animate();
        }
        // With four triggers in all, the banner must end at the height it first had, within half a
        // pixel.
        assertEquals(shown, banner.getTranslationY(), 0.5f);
    }

    @Test
    public void withLocationOffTheTabOffersTheSettingsUntilTheUserDeclines() {
        shadowOf(Host.app().getSystemService(LocationManager.class)).setLocationEnabled(false);
        openSensorTab();
        // With location off, opening the tab shows the location dialog. Accepting it must open the
        // system location settings.
        answerLocationDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());

        reopen(R.id.sensorView);
        Dialog declined = answerLocationDialog(DialogInterface.BUTTON_NEGATIVE);
        reopen(R.id.sensorView);
        // After the user declines, reopening the tab shows no new dialog: the latest dialog is
        // still the declined one.
        assertSame(declined, ShadowDialog.getLatestDialog());
    }

    private static Dialog answerLocationDialog(int button) {
        // Checks that the latest dialog is the location prompt, presses the given button, and
        // waits for the dialog to close. The dialog is returned so callers can check its identity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.dialog_location_avl_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        return dialog;
    }

    /** Another tab from the drawer, then this one again. */
    @SuppressWarnings("unchecked")
    private <T extends View> T reopen(int tab) {
        NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.alertsView, 0);
        drawer.getMenu().performIdentifierAction(tab, 0);
        // The always-true wait and the draw mirror openSensorTab, so the returned tab has been
        // drawn and laid out.
        Host.waitFor(() -> true);
        Host.draw(main);
        return (T) ((ViewGroup) main.findViewById(R.id.viewHolder)).getChildAt(0);
    }

    private SensorView openSensorTab() {
        main = registeredMain();
        // The accelerometer and both services are set up before the tab is picked from the drawer.
        Host.accelerometer();
        Host.bindable(SensorModeService.class, SensorModeService.createIntent(Host.app()));
        Host.bindable(QuakeDetectionService.class, QuakeDetectionService.createIntentForSensorView(Host.app()));
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.sensorView, 0);
        Host.waitFor(() -> true);
        Host.draw(main);
        return (SensorView) ((ViewGroup) main.findViewById(R.id.viewHolder)).getChildAt(0);
    }

    private static float magnitude(TextView view) {
        // Drops the " g" suffix, so "0.42 g" parses to 0.42; text without a number throws
        // NumberFormatException.
        return Float.parseFloat(view.getText().toString().replace(" g", ""));
    }

    /** Lets the running view animations play to their end. */
    private static void animate() {
        // Each call moves the main looper's clock forward by 500 ms and runs whatever falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        // Returns the first direct child of the given type and fails the test when there is none;
        // deeper descendants are not searched.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
