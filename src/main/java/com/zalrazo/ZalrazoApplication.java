/*
 * Sets up the process at launch: the shared dependencies come first so everything after can use
 * them. Then it creates the notification channels, schedules the time sync job and applies the
 * user's theme.
 */
package com.zalrazo;

import android.app.Application;

import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.service.QuakeFirebaseMessagingService;
import com.zalrazo.utils.InterfaceManager;

public class ZalrazoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the steps below, since Dependencies getters return null until init has
        // run.
        Dependencies.INSTANCE.init(this);

        // Create notification channels
        QuakeFirebaseMessagingService.initNotificationChannel(this);

        AndroidServiceManager serviceManager = AndroidServiceManager.newInstance(this);

        // Schedule time sync service
        serviceManager.scheduleTimeSyncService();

        // Configure user theme
        InterfaceManager.configureUserTheme();
    }
}
