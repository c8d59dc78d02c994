/*
 * Sort order choices; QuakeFilter falls back to TIME.
 */
package com.zalrazo.data;

public enum SortFilter {
    TIME, MAGNITUDE, DISTANCE
}
