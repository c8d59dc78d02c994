/*
 * Distance unit choice; Settings.createDefaultSettings picks MILES.
 */
package com.zalrazo.data;

public enum DistanceUnits {
    KILOMETERS, MILES
}
