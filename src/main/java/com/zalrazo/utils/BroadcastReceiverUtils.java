package com.zalrazo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class BroadcastReceiverUtils {

    private BroadcastReceiverUtils() {
    }

    /**
     * Unregisters the receiver; one that is not registered (never, or no longer) is ignored.
     */
    public static void unregisterBroadcastSafe(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Not registered
        }
    }
}
