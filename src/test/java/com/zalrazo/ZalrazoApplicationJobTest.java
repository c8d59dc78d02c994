package com.zalrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.libraries.places.api.Places;
import com.zalrazo.host.Host;
import com.zalrazo.service.TimeSyncService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ZalrazoApplicationJobTest extends AppTest {

    @Test
    public void theStartJoinsTheAppAndSetsUpChannelsHourlyTimeSyncAndTheUsersTheme() {
        // The database and the Places client are ready for the screens
        assertTrue(Dependencies.INSTANCE.getAlertsRepository().loadAlerts().toBlocking().first().isEmpty());
        assertTrue(Places.isInitialized());

        NotificationChannel channel = Host.app().getSystemService(NotificationManager.class)
                .getNotificationChannel(Host.app().getString(R.string.notification_channel_id));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.getSound().toString().endsWith("/" + R.raw.earthquakealert));

        ScheduledAlarm alarm = shadowOf(Host.app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(TimeSyncService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The next start of the app follows the dark theme the user chose
        preferences().setNightModeOn(true);
        Host.app().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
