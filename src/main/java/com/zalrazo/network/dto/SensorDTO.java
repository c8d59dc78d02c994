/*
 * Device registration and update body whose fields sit under a top-level "data" object; SensorDTO
 * and Data both define value equality, so two bodies built from the same device state compare
 * equal and hash alike.
 */
package com.zalrazo.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class SensorDTO {

    public static final String DEVICE_TYPE_ANDROID = "android";

    @SerializedName("data")
    public Data data;

    /**
     * Equal only to another object of exactly this class whose data is equal, or when both data
     * fields are null; a subclass instance never matches because of the getClass check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SensorDTO sensorDTO = (SensorDTO) o;

        return data != null ? data.equals(sensorDTO.data) : sensorDTO.data == null;

    }

    /**
     * Delegates to Data.hashCode and uses 0 for null data, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

    /**
     * Mixes boxed fields, left out when null under Gson's defaults, with primitive booleans that
     * are always sent, as false when unset.
     */
    public static class Data {
        @SerializedName("locale")
        public String locale;

        @SerializedName("device_type")
        public String deviceType;

        @SerializedName("host_id")
        public Long hostId;

        @SerializedName("mute_around_me_quake_alerts")
        public boolean muteAroundMeQuakeAlerts;

        @SerializedName("enable_around_me_quake_alerts")
        public boolean enableAroundMeQuakeAlerts;

        @SerializedName("mute_major_type_quake_alerts")
        public boolean muteMajorTypeQuakeAlerts;

        @SerializedName("enable_major_type_quake_alerts")
        public boolean enableMajorTypeQuakeAlerts;

        @SerializedName("app_ver")
        public String appVersion;

        @SerializedName("hw_model")
        public String deviceModel;

        @SerializedName("gcm_id")
        public String gcmToken;

        @SerializedName("name")
        public String name;

        @SerializedName("location")
        public Double[] location;

        /**
         * Compares all twelve fields: the four booleans first, then the location array element by
         * element, then each nullable field, where null equals only null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            if (enableAroundMeQuakeAlerts != data.enableAroundMeQuakeAlerts) return false;
            if (muteAroundMeQuakeAlerts != data.muteAroundMeQuakeAlerts) return false;
            if (enableMajorTypeQuakeAlerts != data.enableMajorTypeQuakeAlerts) return false;
            if (muteMajorTypeQuakeAlerts != data.muteMajorTypeQuakeAlerts) return false;
            // Arrays.equals treats two null arrays as equal and otherwise compares the lengths and
            // each Double with equals.
            if (!Arrays.equals(location, data.location)) return false;
            if (deviceType != null ? !deviceType.equals(data.deviceType) : data.deviceType != null)
                return false;
            if (name != null ? !name.equals(data.name) : data.name != null) return false;
            if (locale != null ? !locale.equals(data.locale) : data.locale != null) return false;
            if (appVersion != null ? !appVersion.equals(data.appVersion) : data.appVersion != null)
                return false;
            if (gcmToken != null ? !gcmToken.equals(data.gcmToken) : data.gcmToken != null)
                return false;
            if (hostId != null ? !hostId.equals(data.hostId) : data.hostId != null) return false;
            return deviceModel != null
                    ? deviceModel.equals(data.deviceModel)
                    : data.deviceModel == null;

        }

        /**
         * Folds the same twelve fields as equals using the multiplier 31, with null counting as 0
         * and booleans as 1 or 0; for example, all-null fields with only enableAroundMeQuakeAlerts
         * true give 1, then 31, 961 and finally 29791.
         */
        @Override
        public int hashCode() {
            // Arrays.hashCode returns 0 for a null array, so a missing location does not throw.
            int result = Arrays.hashCode(location);
            result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (gcmToken != null ? gcmToken.hashCode() : 0);
            result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
            result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
            result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
            result = 31 * result + (locale != null ? locale.hashCode() : 0);
            result = 31 * result + (enableAroundMeQuakeAlerts ? 1 : 0);
            result = 31 * result + (muteAroundMeQuakeAlerts ? 1 : 0);
            result = 31 * result + (enableMajorTypeQuakeAlerts ? 1 : 0);
            result = 31 * result + (muteMajorTypeQuakeAlerts ? 1 : 0);
            return result;
        }
    }
}
