/*
 * Pairs the registered sensor under "data" with the "meta" object, which is parsed as a
 * RegistrationResult.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

public final class SensorRegistrationResult {

    @SuppressWarnings("unused")
    @SerializedName("data")
    public SensorResult sensor;

    @SuppressWarnings("unused")
    @SerializedName("meta")
    public RegistrationResult registrationResult;
}
