package com.zalrazo.service;

import android.content.Context;
import android.content.Intent;

import com.zalrazo.Dependencies;
import com.zalrazo.network.RabbitManager;
import com.zalrazo.network.dto.TriggerDTO;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.utils.Converter;
import com.zalrazo.utils.TimeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a test trigger with the stored sensor on each start, as QuakeDetectionService sends a
 * detected one. The broker connection stays open until stop.
 */
public class DebugSendTriggerService extends AbsService {

    /**
     * In units of gravity, as QuakeDetectionHelper measures: a strong shake.
     */
    private static final double TEST_TRIGGER_MAGNITUDE = 0.1;

    private RabbitManager rabbitManager;
    // One thread keeps connecting, sending and closing in order
    private ExecutorService executor;

    public static void start(Context context) {
        context.startService(new Intent(context, DebugSendTriggerService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, DebugSendTriggerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rabbitManager = new RabbitManager(
                Dependencies.INSTANCE.getPreferences().getMeta().getRabbitMeta(), logger);
        // Created in onCreate, which always runs before onStartCommand and onDestroy.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Preferences preferences = Dependencies.INSTANCE.getPreferences();
        // One time reading fills both arguments, so the two values match exactly.
        long triggerId = TimeUtils.getRealTime();
        TriggerDTO triggerDTO = Converter.toTriggerDTO(preferences.getSensor(),
                TEST_TRIGGER_MAGNITUDE, triggerId, triggerId, true);
        // sendTrigger drops the trigger when no channel is open, so the connection opens first
        executor.execute(() -> {
            rabbitManager.openConnection();
            rabbitManager.sendTrigger(triggerDTO);
        });
        // The service is not restarted after being killed, so the system never resends a test
        // trigger.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The close is queued behind any pending send. shutdown lets queued tasks finish but
        // rejects new ones.
        executor.execute(rabbitManager::closeConnection);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected String getName() {
        return DebugSendTriggerService.class.getSimpleName();
    }
}
