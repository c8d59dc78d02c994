package com.zalrazo.data;

/**
 * What registration hands back besides the sensor: the token for authorised calls and the broker
 * that triggers go to. Kept in preferences as JSON.
 */
public class Meta {
    /**
     * There are no setters, so token and broker details are fixed at construction. Either one may
     * be null.
     */
    private String token;
    private RabbitMeta rabbitMeta;

    public Meta(String token, RabbitMeta rabbitMeta) {
        this.token = token;
        this.rabbitMeta = rabbitMeta;
    }

    public String getToken() {
        return token;
    }

    public RabbitMeta getRabbitMeta() {
        return rabbitMeta;
    }
}
