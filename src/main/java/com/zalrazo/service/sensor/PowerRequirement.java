/*
 * Satisfied while the device is charging or full and the battery fraction is at least the required
 * level, 0.75 by default. Each battery broadcast updates both values and runs
 * checkPowerRequirements, which calls the listener only when the satisfied state changes. Changing
 * the required level runs the same check on the last known values.
 */
package com.zalrazo.service.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zalrazo.utils.BroadcastReceiverUtils;

public class PowerRequirement implements Requirement {

    private Context context;
    private Listener listener;
    private boolean satisfied;

    // minimum battery level, as a fraction of full charge
    private float batteryLevelRequirement = 0.75f;
    boolean powerConnected;
    float batteryLevel;

    public PowerRequirement(Context context) {
        this.context = context;
    }

    private final BroadcastReceiver powerConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Only charging or full count as connected; any other status, including the -1
            // default, does not.
            powerConnected = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level over scale gives a fraction: level 80 with scale 100 gives 0.8.
            batteryLevel = level / (float) scale;

            checkPowerRequirements();
        }
    };

    @Override
    public void startListening(Listener listener) {
        this.listener = listener;
        // The battery-changed broadcast is sticky, so the receiver gets the current state without
        // waiting for a change.
        context.registerReceiver(powerConnectionReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void stopListening() {
        BroadcastReceiverUtils.unregisterBroadcastSafe(context, powerConnectionReceiver);
    }

    @Override
    public boolean isSatisfied() {
        return satisfied;
    }

    @Override
    public void destroy() {
        stopListening();
        context = null;
    }

    public void setBatteryLevelRequirement(float batteryLevelRequirement) {
        this.batteryLevelRequirement = batteryLevelRequirement;
        // Re-evaluates with the last reading, so lowering the level can report satisfied at once.
        checkPowerRequirements();
    }

    public int getBatteryLevel() {
        // The cast truncates: 0.805 gives 80.
        return (int) (batteryLevel * 100);
    }

    void checkPowerRequirements() {
        // Both branches also test the old state, so 0.8 against a 0.75 requirement reports
        // satisfied once and further 0.8 broadcasts stay silent.
        if (powerConnected && batteryLevel >= batteryLevelRequirement && !satisfied) {
            satisfied = true;
            listener.onSatisfied();
        } else if ((!powerConnected || batteryLevel < batteryLevelRequirement) && satisfied) {
            satisfied = false;
            listener.onNotSatisfied();
        }
    }
}
