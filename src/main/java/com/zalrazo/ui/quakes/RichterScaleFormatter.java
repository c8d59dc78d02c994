/*
 * Maps a magnitude to a localized title and description for the details screen. The bands are one
 * unit wide, from below 2 up to 10, with one more band for 10 and above. Some neighbouring bands
 * share a title but use different descriptions.
 */
package com.zalrazo.ui.quakes;

import android.content.Context;

import com.zalrazo.R;

public class RichterScaleFormatter {

    private final Context context;

    public RichterScaleFormatter(Context context) {
        this.context = context;
    }

    public RichterScale getRichterScale(float magnitude) {
        RichterScale richterScale = new RichterScale();
        // Negative magnitudes also land here.
        if(magnitude < 2) {
            richterScale.setTitle(getString(R.string.quake_details_micro));
            richterScale.setDescription(getString(R.string.quake_details_micro_desc));
        } else if (magnitude >= 2 && magnitude < 3) {
            richterScale.setTitle(getString(R.string.quake_details_minor));
            richterScale.setDescription(getString(R.string.quake_details_minor_desc));
        } else if (magnitude >= 3 && magnitude < 4) {
            // Shares the minor title with the band below but uses a stronger description. The
            // great title at 8 and 9 is paired the same way.
            richterScale.setTitle(getString(R.string.quake_details_minor));
            richterScale.setDescription(getString(R.string.quake_details_strong_minor_desc));
        } else if (magnitude >= 4 && magnitude < 5) {
            richterScale.setTitle(getString(R.string.quake_details_light));
            richterScale.setDescription(getString(R.string.quake_details_light_desc));
        } else if (magnitude >= 5 && magnitude < 6) {
            richterScale.setTitle(getString(R.string.quake_details_moderate));
            richterScale.setDescription(getString(R.string.quake_details_moderate_desc));
        } else if (magnitude >= 6 && magnitude < 7) {
            richterScale.setTitle(getString(R.string.quake_details_strong));
            richterScale.setDescription(getString(R.string.quake_details_strong_desc));
        } else if (magnitude >= 7 && magnitude < 8) {
            richterScale.setTitle(getString(R.string.quake_details_major));
            richterScale.setDescription(getString(R.string.quake_details_major_desc));
        } else if (magnitude >= 8 && magnitude < 9) {
            richterScale.setTitle(getString(R.string.quake_details_great));
            richterScale.setDescription(getString(R.string.quake_details_great_desc));
        } else if (magnitude >= 9 && magnitude < 10) {
            richterScale.setTitle(getString(R.string.quake_details_great));
            richterScale.setDescription(getString(R.string.quake_details_strong_great_desc));
        } else {
            richterScale.setTitle(getString(R.string.quake_details_massive));
            richterScale.setDescription(getString(R.string.quake_details_massive_desc));
        }
        return richterScale;
    }

    private String getString(int res) {
        return context.getString(res);
    }

    /**
     * Plain holder filled by getRichterScale; both fields stay null until they are set.
     */
    public static class RichterScale {

        private String title;

        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
