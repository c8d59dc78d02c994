package com.zalrazo.service;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Alert;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Notification;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Sensor;
import com.zalrazo.network.result.NotificationFeedResult;
import com.zalrazo.ui.quakes.details.QuakeDetailsActivity;
import com.zalrazo.ui.warning.WarningActivity;
import com.zalrazo.utils.Converter;
import com.zalrazo.utils.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Shows a pushed quake as a notification for the alert it matched; an early warning opens the
 * warning screen instead. A push carries the fields of a notification feed entry
 * (NotificationFeedResult), each as a string, the location as a JSON array.
 */
public class QuakeFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * EARLY_WARNING opens the warning screen; the other three types decide which alert a
     * notification is shown under, and any other type shows nothing.
     */
    private static final String TYPE_EARLY_WARNING = "EARLY_WARNING";
    private static final String TYPE_ALERT = "ALERT";
    private static final String TYPE_MAJOR = "MAJOR_TYPE";
    private static final String TYPE_AROUND_ME = "AROUND_ME";
    private static final String KEY_LOCATION = "location";
    // Plays notification sounds for the system
    private static final String SYSTEM_UI = "com.android.systemui";
    /**
     * One Gson instance serves every push; Gson is thread-safe, so sharing it is fine.
     */
    private static final Gson GSON = new Gson();

    /**
     * Creates the alert channel with the sound chosen in settings. A channel keeps the sound it
     * was created with, so the bundled and the chosen sound each have a channel.
     */
    public static void initNotificationChannel(Context context) {
        // A chosen file that still exists selects both the custom-sound channel id and its name;
        // otherwise the bundled sound's channel is used.
        boolean customSound = getCustomSoundFile() != null;
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(getChannelId(context),
                        NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName(context.getString(customSound
                                ? R.string.notification_channel_custom_sound_name
                                : R.string.notification_channel_name))
                        .setSound(getAlertSound(context), new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build())
                        .build());
    }

    /**
     * A notification of the quake under the alert's title, silent for a muted alert; it opens the
     * quake's details.
     */
    public static void showQuakeNotification(Context context, int notificationId, Quake quake,
                                             Alert alert) {
        // Again here, for a sound chosen since the start
        initNotificationChannel(context);
        DistanceUnits distanceUnits = Dependencies.INSTANCE.getPreferences().getSettings()
                .getDistanceUnits();
        // A quake without a place is described by the alert's address instead.
        String place = quake.getPlace() != null ? quake.getPlace(distanceUnits) : alert.getAddress();
        // The notification id is also the request code, so each quake keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again.
        PendingIntent details = PendingIntent.getActivity(context, notificationId,
                QuakeDetailsActivity.createIntent(context, quake), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManagerCompat.from(context).notify(notificationId,
                new NotificationCompat.Builder(context, getChannelId(context))
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setContentTitle(alert.getTitle())
                        .setContentText(context.getString(R.string.notification_message,
                                quake.getMagnitude(), place))
                        .setWhen(quake.getTime())
                        .setShowWhen(true)
                        // The sound before Android 8; from then on the channel's
                        .setSound(getAlertSound(context))
                        .setSilent(alert.isMuted())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setContentIntent(details)
                        .build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A location that is not valid JSON throws from here, before any screen or notification is
        // shown.
        Notification pushed = toNotification(remoteMessage.getData());
        // A missing date becomes 0 and a missing radius stays null; only a present radius is
        // converted to Double.
        Quake quake = new Quake(pushed.getQuakeId(), pushed.getLat(), pushed.getLng(),
                pushed.getDepth(), pushed.getMagnitude(),
                pushed.getDate() != null ? pushed.getDate() : 0,
                pushed.getPlace(), null,
                pushed.getRadius() != null ? Double.valueOf(pushed.getRadius()) : null);
        if (TYPE_EARLY_WARNING.equals(pushed.getType())) {
            // NEW_TASK is required to start an activity from a service context.
            startActivity(WarningActivity.createIntent(this, quake)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        Alert alert = getAlert(pushed.getType(), pushed.getAlertLocationId());
        if (alert != null) {
            // Hashing the push id means a repeated push replaces its earlier notification; a null
            // id hashes to 0.
            showQuakeNotification(this, Objects.hashCode(pushed.getId()), quake, alert);
        } else {
            Dependencies.INSTANCE.getLogger().w("No alert for a push of type " + pushed.getType()
                    + ", alert " + pushed.getAlertLocationId());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is not stored here: UpdateSensorService loads the current one itself and sends
        // it with the sensor.
        UpdateSensorService.start(this);
    }

    /**
     * The alert a push of this type is for: the stored alert it names, or the sensor's around-me
     * or global alert; null for an alert no longer stored or an unknown type.
     */
    Alert getAlert(String type, String alertLocationId) {
        Sensor sensor = Dependencies.INSTANCE.getPreferences().getSensor();
        Alert alert = null;
        if (TYPE_ALERT.equals(type)) {
            // Read at once: the service stops when the message is handled
            alert = Dependencies.INSTANCE.getAlertsRepository()
                    .loadAlertFromDatabase(alertLocationId).toBlocking().first();
        } else if (TYPE_MAJOR.equals(type)) {
            // The global and around-me alerts are built fresh for each push, so their muted flag
            // is taken from the stored sensor.
            alert = Alert.createGlobalAlert(this, true);
            alert.setMuted(sensor.isGlobalAlertMuted());
        } else if (TYPE_AROUND_ME.equals(type)) {
            alert = Alert.createAroundMeAlert(this, true);
            alert.setMuted(sensor.isAroundMeAlertMuted());
        }
        return alert;
    }

    /**
     * Gson reads the numbers from their strings; the location is parsed as JSON.
     */
    static Notification toNotification(Map<String, String> data) {
        // Each map entry becomes a JSON string property, including the location at first.
        JsonObject json = GSON.toJsonTree(data).getAsJsonObject();
        if (data.get(KEY_LOCATION) != null) {
            // Replaces the location string with the parsed array that Data expects.
            json.add(KEY_LOCATION, JsonParser.parseString(data.get(KEY_LOCATION)));
        }
        NotificationFeedResult result = new NotificationFeedResult();
        // Wrapped as a one-entry feed so the feed converter is reused; get(0) is that single
        // entry.
        result.data = Collections.singletonList(
                GSON.fromJson(json, NotificationFeedResult.Data.class));
        return Converter.toNotificationList(result).get(0);
    }

    private static String getChannelId(Context context) {
        return context.getString(getCustomSoundFile() != null
                ? R.string.notification_channel_custom_sound_id
                : R.string.notification_channel_id);
    }

    private static Uri getAlertSound(Context context) {
        File file = getCustomSoundFile();
        if (file == null) {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + context.getPackageName() + "/" + R.raw.earthquakealert);
        }
        // The system reads the sound from the app's cache through the file provider
        Uri uri = FileUtils.getUriForFile(file, context);
        // The grant goes to the system UI package, which plays the sound; it is repeated on every
        // call.
        context.grantUriPermission(SYSTEM_UI, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * The sound file chosen in settings; null when none is chosen or it is gone from the cache.
     */
    private static File getCustomSoundFile() {
        String path = Dependencies.INSTANCE.getPreferences().getAlertSoundFile();
        // The file is checked on every call, so a sound removed from the cache falls back to the
        // bundled sound and its channel.
        return path != null && new File(path).exists() ? new File(path) : null;
    }
}
