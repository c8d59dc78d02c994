/*
 * Drives the quake detection service end to end. Each test builds the service under Robolectric
 * and feeds it a long run of still accelerometer readings. It then sends alternating sideways
 * jolts until the broker listener holds the expected trigger messages, and checks their JSON
 * fields. The broker listener and the service made in startDetectionOnARestingPhone are both torn
 * down by stopDetection after each test.
 */
package com.zalrazo.service.quakedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalrazo.AppTest;
import com.zalrazo.BrokerTriggers;
import com.zalrazo.host.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class QuakeDetectionJobTest extends AppTest {

    private ServiceController<QuakeDetectionService> detection;
    private BrokerTriggers broker;
    /**
     * Counts the jolts sent so far; its parity flips the sideways force between +5 and -5, so
     * consecutive readings swing back and forth.
     */
    private int shakes;

    @After
    public void stopDetection() throws Exception {
        detection.destroy();
        broker.close();
    }

    @Test
    public void aShakeOfTheRestingPhonePublishesATriggerToTheBroker() throws Exception {
        startDetectionOnARestingPhone();
        // The shake happens inside the polled condition, so jolts keep coming until the first
        // trigger arrives.
        Host.waitFor(() -> {
            shake();
            return !broker.received.isEmpty();
        });
        JsonObject trigger = broker.received.get(0);
        assertEquals((long) preferences().getSensor().getHostId(), trigger.get("host_id").getAsLong());
        // The first message of an event uses its own timestamp as the trigger id.
        assertEquals(trigger.get("trigger_id"), trigger.get("timestamp"));
        assertTrue(trigger.get("mag_max").getAsDouble() > 0.3);
    }

    @Test
    public void theFollowUpTwoSecondsLaterCarriesTheTriggersIdAndItsPeak() throws Exception {
        startDetectionOnARestingPhone();
        Host.waitFor(() -> {
            shake();
            return broker.received.size() == 2;
        });
        JsonObject first = broker.received.get(0);
        JsonObject followUp = broker.received.get(1);
        assertEquals(first.get("trigger_id"), followUp.get("trigger_id"));
        // The follow-up is stamped exactly 2000 ms after the trigger it belongs to; a trigger id
        // of 1000 gives a follow-up timestamp of 3000.
        assertEquals(first.get("trigger_id").getAsLong() + 2000, followUp.get("timestamp").getAsLong());
        // The follow-up's peak can only stay or grow, since it covers the trigger's jolts as well.
        assertTrue(followUp.get("mag_max").getAsDouble() >= first.get("mag_max").getAsDouble());
    }

    /** Detection as sensor mode starts it, fed a minute and more of a phone lying still. */
    private void startDetectionOnARestingPhone() throws Exception {
        registeredMain();
        Host.accelerometer();
        // The listener is connected before the service starts, so it can receive every published
        // message.
        broker = new BrokerTriggers(preferences().getMeta().getRabbitMeta());
        detection = Robolectric.buildService(QuakeDetectionService.class,
                QuakeDetectionService.createIntent(Host.app())).create().startCommand(0, 1);
        // Gravity on the z axis alone, repeated 1000 times, stands for the phone lying flat and
        // still.
        for (int i = 0; i < 1000; i++) {
            Host.accelerate(0, 0, 9.81f);
        }
    }

    private void shake() {
        Host.accelerate(shakes++ % 2 == 0 ? 5 : -5, 0, 9.81f);
    }
}
