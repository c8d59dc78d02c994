/*
 * Checks the trigger rate limit against a list of times: at most one trigger in any three seconds
 * and three in any thirty. The main looper's clock is moved forward before each trigger.
 */
package com.zalrazo.service.quakedetection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriggerRestrictionsTest {

    @Test
    public void oneTriggerInThreeSecondsAndThreeInThirtyAreLetThrough() {
        TriggerRestrictions restrictions = new TriggerRestrictions();
        int[] seconds = {0, 1, 4, 5, 8, 12, 30};
        boolean[] allowed = {true, false, true, false, true, false, true};
        int now = 0;
        for (int i = 0; i < seconds.length; i++) {
            // The looper is advanced only by the gap since the last step. At 12 s the trigger is
            // refused even though it comes 4 s after the last one, because 0, 4 and 8 s already
            // make three within 30 s. At 30 s, the trigger at 0 has left the window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds[i] - now));
            now = seconds[i];
            restrictions.updateTrigger();
            assertEquals("at " + now + " s", allowed[i], restrictions.isTriggerAllowed());
        }
    }
}
