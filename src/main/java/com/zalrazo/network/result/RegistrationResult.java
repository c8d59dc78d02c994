/*
 * Holds a registration response: a "token" string plus the "rabbit_mq" object parsed into
 * RabbitMeta connection details.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;
import com.zalrazo.data.RabbitMeta;

public class RegistrationResult {

    @SuppressWarnings("unused")
    @SerializedName("token")
    public String token;

    @SuppressWarnings("unused")
    @SerializedName("rabbit_mq")
    public RabbitMeta rabbitMq;
}
