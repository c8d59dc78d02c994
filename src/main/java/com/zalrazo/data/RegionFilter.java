/*
 * Region choices for filtering; QuakeFilter falls back to ALL.
 */
package com.zalrazo.data;

public enum RegionFilter {
    NORTH_AMERICA, SOUTH_AMERICA, AFRICA, EUROPE, ASIA, AUSTRALIA, ALL, NEAR_ME
}
