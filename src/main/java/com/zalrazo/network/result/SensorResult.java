/*
 * Describes one sensor as exchanged in JSON, with each field bound to its snake_case key by
 * @SerializedName. SensorRegistrationResult nests it under "data". The fields are its name and id,
 * coordinates, host id, device type and hw model, gcm_id, and four alert flags.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

public class SensorResult {

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("id")
    public String id;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("name")
    public String name;

    /**
     * The final reference starts as two nulls. An instance built with new therefore has a two-slot
     * array to fill rather than a null location.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("location")
    public final Double[] location = new Double[2];

    /**
     * Boxed Long, so an absent "host_id" stays null instead of becoming 0.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("host_id")
    public Long hostId;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("device_type")
    public String deviceType;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("hw_model")
    public String deviceModel;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("gcm_id")
    public String gcmToken;

    /**
     * This flag and the three below are primitives, so each defaults to false when its key is
     * missing from the JSON.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("enable_around_me_quake_alerts")
    public boolean enableAroundMeQuakeAlerts;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("enable_major_type_quake_alerts")
    public boolean enableMajorTypeQuakeAlerts;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("mute_around_me_quake_alerts")
    public boolean muteAroundMeQuakeAlerts;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @SerializedName("mute_major_type_quake_alerts")
    public boolean muteMajorTypeQuakeAlerts;

}
