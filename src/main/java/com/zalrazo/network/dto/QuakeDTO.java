/*
 * Quake list query with "conditions" to filter and "options" to page and sort; the nested classes
 * map fields to operator keys such as "$ne", "$gte", "$gt" and "$lt", so a filled object
 * serializes to an operator-style query document.
 */
package com.zalrazo.network.dto;

import com.google.gson.annotations.SerializedName;

public class QuakeDTO {

    public static String QUAKE_SOURCE = "ZALRAZO";

    @SerializedName("conditions")
    public Condition condition;

    @SerializedName("options")
    public Options options;

    public static class Options {

        /**
         * limit and skip are primitives, so both are always serialized, as 0 when not set.
         */
        @SerializedName("limit")
        public int limit;

        @SerializedName("skip")
        public int skip;

        @SerializedName("sort")
        public Sort sort;
    }

    public static class Sort {
        @SerializedName("mag")
        public Integer magnitude;

        @SerializedName("time")
        public Integer time;
    }

    public static class Condition {
        @SerializedName("source")
        public Source source;
        @SerializedName("mag")
        public Magnitude magnitude;
        @SerializedName("location")
        public Location location;
        @SerializedName("time")
        public Timestamp timeStamp;
    }

    public static class Source {
        @SerializedName("$ne")
        public String ne;
    }

    public static class Magnitude {
        @SerializedName("$gte")
        public Float gte;
    }

    public static class Location {
        @SerializedName("center")
        public Center center;
    }

    /**
     * radius is a primitive double and is always serialized, unlike the boxed lat and lng, which
     * can be left out when null.
     */
    public static class Center {
        @SerializedName("lat")
        public Double lat;
        @SerializedName("lng")
        public Double lng;
        @SerializedName("radius")
        public double radius;
    }

    /**
     * Both bounds are primitive longs and always sent, so setting only gt still sends "$lt": 0.
     */
    public static class Timestamp {
        @SerializedName("$gt")
        public long gt;
        @SerializedName("$lt")
        public long lt;
    }
}
