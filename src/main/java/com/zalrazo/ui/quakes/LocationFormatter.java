/*
 * Turns a latitude/longitude pair into a readable string using localized hemisphere templates from
 * resources.
 */
package com.zalrazo.ui.quakes;

import android.content.Context;

import com.zalrazo.R;

public class LocationFormatter {

    private final Context context;

    public LocationFormatter(Context context) {
        this.context = context;
    }

    public String getLocationString(Double latitude, Double longitude) {
        StringBuilder builder = new StringBuilder();
        // If either value is null, the result is just "-".
        if(latitude != null && longitude != null) {
            // add latitude
            if(latitude > 0) {
                builder.append(context.getString(R.string.quake_details_latitude_north, latitude));
            } else {
                builder.append(context.getString(R.string.quake_details_latitude_south, Math.abs(latitude)));
            }
            builder.append(", ");
            // add longitude
            if(longitude > 0) {
                builder.append(context.getString(R.string.quake_details_longitude_east, longitude));
            } else {
                builder.append(context.getString(R.string.quake_details_longitude_west, Math.abs(longitude)));
            }
        } else {
            builder.append('-');
        }
        return builder.toString();
    }
}
