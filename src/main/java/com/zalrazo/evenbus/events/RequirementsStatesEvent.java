/*
 * Immutable snapshot of four requirement flags (power, location, network and motion) plus a
 * battery level, all fixed in the constructor and read through getters. Subscribers receive every
 * state in one event rather than one event per requirement.
 */
package com.zalrazo.evenbus.events;

public class RequirementsStatesEvent {

    private final boolean isPowerRequirementSatisfied;
    private final boolean isLocationRequirementSatisfied;
    private final boolean isNetworkRequirementSatisfied;
    private final boolean isMotionRequirementSatisfied;
    /**
     * Stored exactly as given; no range is enforced here.
     */
    private final int batteryLevel;

    /**
     * Four booleans of the same type arrive in a fixed order (power, location, network, motion),
     * so swapping two at a call site still compiles but reports the wrong requirement.
     */
    public RequirementsStatesEvent(boolean isPowerRequirementSatisfied,
                                   boolean isLocationRequirementSatisfied,
                                   boolean isNetworkRequirementSatisfied,
                                   boolean isMotionRequirementSatisfied,
                                   int batteryLevel) {
        this.isPowerRequirementSatisfied = isPowerRequirementSatisfied;
        this.isLocationRequirementSatisfied = isLocationRequirementSatisfied;
        this.isNetworkRequirementSatisfied = isNetworkRequirementSatisfied;
        this.isMotionRequirementSatisfied = isMotionRequirementSatisfied;
        this.batteryLevel = batteryLevel;
    }

    public boolean isPowerRequirementSatisfied() {
        return isPowerRequirementSatisfied;
    }

    public boolean isLocationRequirementSatisfied() {
        return isLocationRequirementSatisfied;
    }

    public boolean isNetworkRequirementSatisfied() {
        return isNetworkRequirementSatisfied;
    }

    public boolean isMotionRequirementSatisfied() {
        return isMotionRequirementSatisfied;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
