package com.zalrazo.utils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.zalrazo.R;

/**
 * Colours of quake magnitudes: low below 4, middle below 6, high from 6.
 */
public final class ColorUtils {

    private static final int TRANSPARENT_ALPHA = 0x66;

    private ColorUtils() {
    }

    public static int getColorFromMagnitude(float magnitude, Context context) {
        int color = magnitude < 4 ? R.color.colorLowMagnitude
                : magnitude < 6 ? R.color.colorMiddleMagnitude : R.color.colorHighMagnitude;
        return ContextCompat.getColor(context, color);
    }

    /**
     * The same colour, see-through, for areas drawn over a map.
     */
    public static int getTransparentColorFromMagnitude(float magnitude, Context context) {
        int color = getColorFromMagnitude(magnitude, context);
        return Color.argb(TRANSPARENT_ALPHA, Color.red(color), Color.green(color), Color.blue(color));
    }
}
