package com.zalrazo.service;

import android.content.Context;
import android.content.Intent;

import com.instacart.library.truetime.TrueTime;
import com.zalrazo.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Syncs the clock that TimeUtils.getRealTime() reads with the NTP host setting, then stops.
 */
public class TimeSyncService extends AbsService {

    /**
     * A single thread makes overlapping start requests sync one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Intent createIntent(Context context) {
        return new Intent(context, TimeSyncService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String ntpHost = getString(R.string.ntp_host);
        // The NTP exchange blocks, so it runs off the main thread. A failed sync keeps the last
        // offset, or the device clock when there is none.
        executor.execute(() -> {
            try {
                TrueTime.build().withNtpHost(ntpHost).initialize();
                logger.d("Time synced with " + ntpHost);
            } catch (IOException e) {
                logger.w("Time sync with " + ntpHost + " failed", e);
            }
            // stopSelf(startId) stops the service only if this was the latest start, so a newer
            // request keeps it running until its own sync ends.
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A sync that is already running finishes, but no new work is accepted.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected String getName() {
        return TimeSyncService.class.getSimpleName();
    }
}
