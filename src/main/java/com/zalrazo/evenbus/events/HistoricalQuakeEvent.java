/*
 * Immutable event wrapping one Quake object for subscribers.
 */
package com.zalrazo.evenbus.events;

import com.zalrazo.data.Quake;

public class HistoricalQuakeEvent {

    private final Quake quake;

    public HistoricalQuakeEvent(Quake quake) {
        this.quake = quake;
    }

    public Quake getQuake() {
        return quake;
    }
}
