package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Message broker connection details from registration; port is 0 when the key is absent.
 */
public class RabbitMq {

    @SuppressWarnings("unused")
    @SerializedName("username")
    public String username;

    @SuppressWarnings("unused")
    @SerializedName("password")
    public String password;

    @SuppressWarnings("unused")
    @SerializedName("host")
    public String host;

    @SuppressWarnings("unused")
    @SerializedName("port")
    public int port;

    @SuppressWarnings("unused")
    @SerializedName("protocol")
    public String protocol;

    @SuppressWarnings("unused")
    @SerializedName("vhost")
    public String vhost;

}
