/*
 * Minimum-magnitude choices, each holding its threshold; fromMagnitude maps a stored float back to
 * its constant.
 */
package com.zalrazo.data;

public enum MagnitudeFilter {
    // Keep this enum in ASC order
    ALL(0f), TWO(2f), THREE(3f), FOUR(4f), FIVE(5f), SIX(6f), SEVEN(7f);

    private float value;

    MagnitudeFilter(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /**
     * Needs an exact float match, so 3.5f or any other unlisted value falls back to ALL.
     */
    public static MagnitudeFilter fromMagnitude(float magnitude) {
        for (MagnitudeFilter magnitudeFilter : MagnitudeFilter.values()) {
            if (magnitudeFilter.getValue() == magnitude) {
                return magnitudeFilter;
            }
        }
        return ALL;
    }
}
