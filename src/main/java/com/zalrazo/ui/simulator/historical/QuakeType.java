package com.zalrazo.ui.simulator.historical;

/**
 * Where a new simulated quake comes from: a past strong quake near the user, or a place picked on
 * the map.
 */
public enum QuakeType {
    /**
     * Order matters: NewQuakeDialog maps row positions to these ordinals.
     */
    HISTORICAL,
    CUSTOM
}
