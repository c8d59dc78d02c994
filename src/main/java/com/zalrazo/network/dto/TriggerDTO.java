/*
 * Trigger report carrying location, timestamp, trigger and host ids, API version and peak
 * magnitude; location starts as a two-slot array rather than null.
 */
package com.zalrazo.network.dto;

import com.google.gson.annotations.SerializedName;

public class TriggerDTO {

    @SerializedName("location")
    public Double[] location = new Double[2];

    @SerializedName("timestamp")
    public Long timestamp;

    @SerializedName("trigger_id")
    public Long triggerId;

    @SerializedName("api_ver")
    public String apiVer;

    @SerializedName("host_id")
    public Long hostId;

    @SerializedName("mag_max")
    public Double magMax;
}
