package com.zalrazo.service.quakedetection;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Rate-limits quake triggers: at most one per 3 seconds and at most 3 within a 30 second window.
 * isTriggerAllowed() holds the result of the last updateTrigger() call.
 */
public class TriggerRestrictions {

    private static final int MAX_TRIGGERS_IN_30_SEC = 3;

    private boolean triggerAllowed = true;

    private final Runnable threeSecondsRunnable = new Runnable() {
        @Override
        public void run() {
            threeSecondWindowIsRunning = false;
        }
    };
    boolean threeSecondWindowIsRunning;

    private final Runnable thirtySecondsRunnable = new Runnable() {
        @Override
        public void run() {
            thirtySecondWindowIsRunning = false;
            triggerCounterInThirtySeconds = 0;
        }
    };
    boolean thirtySecondWindowIsRunning;
    int triggerCounterInThirtySeconds;

    private final Handler handler;

    public TriggerRestrictions() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Call once per candidate trigger, then read isTriggerAllowed(). A rejected call does not
     * count toward the 30 second counter and does not restart either window.
     */
    public void updateTrigger() {

        // first check if 3 sec restriction not triggered
        if (threeSecondWindowIsRunning) {
            triggerAllowed = false;
            return;
        }

        // second check if there are 3 triggers in 30 sec
        if (thirtySecondWindowIsRunning && triggerCounterInThirtySeconds >= MAX_TRIGGERS_IN_30_SEC) {
            triggerAllowed = false;
            return;
        }

        threeSecondWindowIsRunning = true;
        // The 30 second window starts at the first accepted trigger and does not slide. Three
        // triggers at t=0, 5 and 10 s block further ones until t=30 s, when the counter resets.
        handler.postDelayed(threeSecondsRunnable, TimeUnit.SECONDS.toMillis(3));

        if (!thirtySecondWindowIsRunning) {
            thirtySecondWindowIsRunning = true;
            handler.postDelayed(thirtySecondsRunnable, TimeUnit.SECONDS.toMillis(30));
            // trigger is allowed and is first after 30 sec window
            triggerAllowed = true;
            triggerCounterInThirtySeconds++;
        } else {
            // The counter is raised before the comparison, so the second and third triggers in a
            // window give 2 and 3 and are allowed.
            triggerCounterInThirtySeconds++;
            if (triggerCounterInThirtySeconds <= MAX_TRIGGERS_IN_30_SEC) {
                // trigger allowed because less then 3 triggers in 30 sec yet
                triggerAllowed = true;
            }
        }
    }

    public boolean isTriggerAllowed() {
        return triggerAllowed;
    }

    public void clear() {
        // Cancels pending resets only. The window flags and the counter keep their current values.
        handler.removeCallbacks(threeSecondsRunnable);
        handler.removeCallbacks(thirtySecondsRunnable);
    }

}
