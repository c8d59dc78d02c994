/*
 * Maps the JSON envelope for a single alert. The payload under "data" is read into the nested Data
 * type, and Gson fills its fields by their @SerializedName keys. AlertsResult reuses the same Data
 * type as the element type of its list.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

public class AlertResult {

    @SuppressWarnings("unused")
    @SerializedName("data")
    public Data data;

    public static class Data {

        @SuppressWarnings("unused")
        @SerializedName("id")
        public String id;

        @SuppressWarnings("unused")
        @SerializedName("mag")
        public float magnitude;

        @SuppressWarnings("unused")
        @SerializedName("muted")
        public boolean muted;

        @SuppressWarnings("unused")
        @SerializedName("enabled")
        public boolean enabled;

        @SuppressWarnings("unused")
        @SerializedName("created_at")
        public String createdAt;

        @SuppressWarnings("unused")
        @SerializedName("address")
        public String address;

        @SuppressWarnings("unused")
        @SerializedName("name")
        public String name;

        /**
         * This is a boxed array, so a missing "location" key leaves it null, and a JSON null
         * element becomes a null Double. Its length and coordinate order come from the JSON as
         * sent.
         */
        @SuppressWarnings("unused")
        @SerializedName("location")
        public Double location[];

        @SuppressWarnings("unused")
        @SerializedName("radius")
        public int radius;

        @SuppressWarnings("unused")
        @SerializedName("type")
        public String type;

    }

}
