/*
 * Maps a notification feed response, where the "data" array becomes a list of nested Data items.
 * Each item carries an id, type, date, magnitude, place, eqid, alert location id, radius and
 * location, each bound to its JSON key.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationFeedResult {

    @SuppressWarnings("unused")
    @SerializedName("data")
    public List<Data> data;

    public static class Data {

        @SuppressWarnings("unused")
        @SerializedName("id")
        public String id;

        @SuppressWarnings("unused")
        @SerializedName("type")
        public String type;

        /**
         * Boxed Long here, and boxed Integer for radius below, unlike the primitive mag. A missing
         * "date" or "radius" therefore reads as null, not zero.
         */
        @SuppressWarnings("unused")
        @SerializedName("date")
        public Long date;

        @SuppressWarnings("unused")
        @SerializedName("mag")
        public float mag;

        @SuppressWarnings("unused")
        @SerializedName("place")
        public String place;

        @SuppressWarnings("unused")
        @SerializedName("eqid")
        public String eqid;

        @SuppressWarnings("unused")
        @SerializedName("alert_location_id")
        public String alertLocationId;

        @SuppressWarnings("unused")
        @SerializedName("radius")
        public Integer radius;

        @SuppressWarnings("unused")
        @SerializedName("location")
        public Double location[];

    }

}
