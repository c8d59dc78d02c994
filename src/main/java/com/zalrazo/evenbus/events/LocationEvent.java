/*
 * Immutable event pairing a request code with an on or off flag, so subscribers can match it to
 * their request.
 */
package com.zalrazo.evenbus.events;

public class LocationEvent {

    private final int requestCode;
    private final boolean turnedOn;

    public LocationEvent(int requestCode, boolean turnedOn) {
        this.requestCode = requestCode;
        this.turnedOn = turnedOn;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isTurnedOn() {
        return turnedOn;
    }
}
