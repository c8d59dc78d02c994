/*
 * Request body for creating or updating an alert location, with every field nested under a
 * top-level "data" object; all fields are boxed, so under Gson's default settings any field left
 * null is left out of the JSON.
 */
package com.zalrazo.network.dto;

import com.google.gson.annotations.SerializedName;

public class AlertDTO {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("muted")
        public Boolean muted;

        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("location")
        public Double[] location;

        @SerializedName("type")
        public String type;

        @SerializedName("mag")
        public Float magnitude;

        @SerializedName("name")
        public String name;

        @SerializedName("address")
        public String address;

        @SerializedName("radius")
        public Integer radius;
    }
}
