/*
 * Drives the settings screen opened from the main drawer, covering distance units, alert sound and
 * theme. It also shows the test notification and the test warning screen, whose countdown is
 * checked against a real quake. List dialogs are answered through Host.chooseInDialog, which
 * idles, taps a row of the latest AlertDialog, and idles again. The sound file picker is answered
 * by delivering an activity result to the settings screen. Choices are read back both from the
 * screen's descriptions and from preferences().
 */
package com.zalrazo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Sensor;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.warning.WarningActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsJobTest extends AppTest {

    /**
     * Registered with the content resolver shadow in the first test, so that opening this Uri
     * yields the four test bytes.
     */
    private static final Uri SOUND = Uri.parse("content://media/external/audio/media/7");

    @Test
    public void unitsSoundAndThemeAreChosenAndKept() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.distanceUnits).performClick();
        // Row 0 of the units dialog is kilometers.
        Host.chooseInDialog(0);
        assertEquals("Kilometers", text(settings, R.id.distanceUnitsDescription));
        assertEquals(DistanceUnits.KILOMETERS, preferences().getSettings().getDistanceUnits());

        byte[] sound = {1, 2, 3, 4};
        shadowOf(Host.app().getContentResolver()).registerInputStream(SOUND, new ByteArrayInputStream(sound));
        chooseSound(settings, 1, new Intent().setData(SOUND));
        assertEquals("A sound file you chose", text(settings, R.id.alertSoundDescription));
        // The chosen sound is copied into a file of the app's own, whose path preferences keep;
        // its bytes must match the stream exactly.
        assertTrue(Arrays.equals(sound, Files.readAllBytes(Paths.get(preferences().getAlertSoundFile()))));

        settings.findViewById(R.id.appTheme).performClick();
        // Row 1 turns night mode on, both in preferences and as AppCompat's default mode.
        Host.chooseInDialog(1);
        assertTrue(preferences().isNightModeOn());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theTestNotificationIsPosted() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.displayNotificationAlert).performClick();
        // Reads the notification posted with id 0.
        Notification notification = shadowOf(Host.app().getSystemService(NotificationManager.class))
                .getNotification(0);
        assertEquals("Test alert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Magnitude 2.9, 6miles N of your location (test)",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The test alert goes to the quake_alerts channel.
        assertEquals("quake_alerts", notification.getChannelId());
    }

    @Test
    public void theTestWarningScreenOpensAtTheSensor() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.displayWarningAlert).performClick();
        WarningActivity warning = (WarningActivity) Host.launchNextStarted();
        // The test quake is at the sensor itself: no seconds are left
        assertEquals(Host.app().getString(R.string.warning_message), text(warning, R.id.countdown));
        warning.findViewById(R.id.close).performClick();
        // Close finishes the warning screen.
        assertTrue(warning.isFinishing());
    }

    @Test
    public void warningsCountDownAndUnusableSoundsAreRefused() {
        SettingsActivity settings = openSettings();
        // A picker result with no data Uri is refused with the selecting-file error toast.
        chooseSound(settings, 1, new Intent());
        assertEquals(Host.app().getString(R.string.settings_selecting_file_error), ShadowToast.getTextOfLatestToast());
        // Row 0 starts no picker and goes back to the built-in sound, so no sound file is kept.
        chooseSound(settings, 0, null);
        assertEquals("The app's alert sound", text(settings, R.id.alertSoundDescription));
        assertNull(preferences().getAlertSoundFile());

        // A quake 8.5 km from the sensor: its waves take 2.8 s
        Sensor sensor = preferences().getSensor();
        sensor.setLat(-33.45);
        sensor.setLng(-70.66);
        // The moved sensor is written back, so the warning screen measures from Santiago.
        preferences().setSensor(sensor);
        Quake quake = Quake.newInstance();
        // About 111.2 km per degree of latitude puts the quake 8.5/111.2 ≈ 0.0764 degrees north.
        // At roughly 3 km/s that is about 2.8 s, and the first reading shows 2 whole seconds.
        quake.setLatitude(-33.45 + 8.5 / 111.2);
        quake.setLongitude(-70.66);
        // A quake time of now starts the countdown at once.
        quake.setTime(System.currentTimeMillis());
        WarningActivity warning = (WarningActivity) Host.launch(WarningActivity.createIntent(Host.app(), quake));
        assertEquals("2 seconds", text(warning, R.id.countdown));
        // The countdown ticks down to 1 second, then gives way to the warning message.
        Host.waitFor(() -> text(warning, R.id.countdown).equals("1 second"));
        Host.waitFor(() -> text(warning, R.id.countdown).equals(Host.app().getString(R.string.warning_message)));
    }

    private SettingsActivity openSettings() {
        MainActivity main = registeredMain();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.settings, 0);
        // The drawer's settings item starts SettingsActivity, which Host then creates and resumes.
        return (SettingsActivity) Host.launchNextStarted();
    }

    /** The user picks a row in the alert sound dialog; a file picker answers with the result. */
    private static void chooseSound(SettingsActivity settings, int row, Intent picked) {
        settings.findViewById(R.id.alertSound).performClick();
        Host.chooseInDialog(row);
        if (picked != null) {
            Intent picker = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, picked);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
