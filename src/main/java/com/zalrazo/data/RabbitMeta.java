/*
 * Holds the connection details that come back under "rabbit_mq" in a registration response. Gson
 * fills the username, password, host, port, protocol and vhost fields from their JSON keys, and
 * the getters return them.
 */
package com.zalrazo.data;

import com.google.gson.annotations.SerializedName;

public class RabbitMeta {

    @SuppressWarnings("unused")
    @SerializedName("username")
    public String username;

    @SuppressWarnings("unused")
    @SerializedName("password")
    public String password;

    @SuppressWarnings("unused")
    @SerializedName("host")
    public String host;

    /**
     * Because this is a primitive int, a response without "port" leaves it at 0 rather than null.
     */
    @SuppressWarnings("unused")
    @SerializedName("port")
    public int port;

    @SuppressWarnings("unused")
    @SerializedName("protocol")
    public String protocol;

    @SuppressWarnings("unused")
    @SerializedName("vhost")
    public String vhost;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getVhost() {
        return vhost;
    }
}
