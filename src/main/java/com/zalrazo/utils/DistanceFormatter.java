package com.zalrazo.utils;

import android.content.Context;

import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Settings;

/**
 * Distances in the units chosen in the settings, e.g. "16 km" or "10 miles".
 */
public final class DistanceFormatter {

    private DistanceFormatter() {
    }

    public static String formatDistance(Settings settings, double km, Context context) {
        if (settings.getDistanceUnits() == DistanceUnits.MILES) {
            double miles = UnitUtils.kilometersToMiles(km);
            return context.getResources().getQuantityString(R.plurals.settings_miles,
                    (int) Math.round(miles), miles);
        }
        return context.getString(R.string.settings_kilometers, km);
    }
}
