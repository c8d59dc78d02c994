/*
 * Feedback message body: the top-level "data" object carries sender and message fields plus a
 * second nested "data" object of app settings, giving JSON shaped like
 * {"data":{"data":{...},"message":...}}.
 */
package com.zalrazo.network.dto;

import com.google.gson.annotations.SerializedName;

public class FeedbackDTO {

    /**
     * Values for FeedbackData.type and FeedbackData.device.
     */
    public static final String TYPE_FEEDBACK = "FEEDBACK";
    public static final String DEVICE_INFO = "ANDROID";

    @SerializedName("data")
    public FeedbackData data;

    public static class FeedbackData {
        @SerializedName("data")
        public AdditionData data;
        @SerializedName("host_id")
        public String hostId;
        @SerializedName("type")
        public String type;
        @SerializedName("device")
        public String device;
        @SerializedName("name")
        public String name;
        @SerializedName("email")
        public String email;
        @SerializedName("message")
        public String message;
    }

    /**
     * These keys contain spaces and capitals and are written into the JSON exactly as given, such
     * as "App version" and "Sort by"; every value is a String, including the magnitude.
     */
    public static class AdditionData {
        @SerializedName("App version")
        public String version;
        @SerializedName("Distance units")
        public String distanceUnits;
        @SerializedName("Region")
        public String region;
        @SerializedName("Period")
        public String period;
        @SerializedName("Theme")
        public String theme;
        @SerializedName("Magnitude")
        public String magnitude;
        @SerializedName("Sort by")
        public String sortBy;
    }
}
