/*
 * Maps a single-quake response, where the "data" object becomes the nested Data. Both types define
 * value equality, so two parsed responses with the same content compare equal. QuakeResult hands
 * equals and hashCode to its Data. Data compares every field, including the location array by
 * content.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class QuakeResult {

    @SuppressWarnings("unused")
    @SerializedName("data")
    public Data quake;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a QuakeResult.
        if (o == null || getClass() != o.getClass()) return false;

        QuakeResult that = (QuakeResult) o;

        // Two results that both lack a quake count as equal.
        return quake != null ? quake.equals(that.quake) : that.quake == null;

    }

    @Override
    public int hashCode() {
        return quake != null ? quake.hashCode() : 0;
    }

    public static class Data {

        @SuppressWarnings("unused")
        @SerializedName("id")
        public String id;

        @SuppressWarnings("unused")
        @SerializedName("mag")
        public float mag;

        @SuppressWarnings("unused")
        @SerializedName("place")
        public String place;

        @SuppressWarnings("unused")
        @SerializedName("region")
        public String region;

        @SuppressWarnings("unused")
        @SerializedName("time")
        public long time;

        @SuppressWarnings("unused")
        @SerializedName("location")
        public Double location[];

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            // Float.compare makes NaN equal to NaN and 0.0f differ from -0.0f, unlike the ==
            // operator.
            if (Float.compare(data.mag, mag) != 0) return false;
            if (time != data.time) return false;
            if (id != null ? !id.equals(data.id) : data.id != null) return false;
            if (place != null ? !place.equals(data.place) : data.place != null) return false;
            if (region != null ? !region.equals(data.region) : data.region != null) return false;

            // Arrays.equals compares the arrays element by element using Double.equals. Two null
            // arrays are equal, but a null array and a non-null one are not.
            return Arrays.equals(location, data.location);

        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            // For both +0.0f and -0.0f the check is false, so each contributes 0. Any other value
            // contributes its canonical bit pattern.
            result = 31 * result + (mag != +0.0f ? Float.floatToIntBits(mag) : 0);
            result = 31 * result + (place != null ? place.hashCode() : 0);
            result = 31 * result + (region != null ? region.hashCode() : 0);
            // Folds the high 32 bits into the low ones. For example, time 4294967296 (2^32) has
            // high word 1 and low word 0, giving 1.
            result = 31 * result + (int) (time ^ (time >>> 32));
            result = 31 * result + Arrays.hashCode(location);
            return result;
        }
    }

}
