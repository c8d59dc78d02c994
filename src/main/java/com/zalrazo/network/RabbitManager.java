/*
 * Publishes trigger messages as JSON to the RabbitMQ exchange "triggers", using connection
 * settings from RabbitMeta. openConnection must run before sending. sendTrigger publishes only
 * while a channel is open; otherwise it tries to open one and that trigger is not sent. Failures
 * in every method are printed and swallowed, so callers never see them.
 */
package com.zalrazo.network;

import com.google.gson.Gson;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.zalrazo.data.RabbitMeta;
import com.zalrazo.logger.Logger;
import com.zalrazo.network.dto.TriggerDTO;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeoutException;

public class RabbitManager {

    private static final String EXCHANGE_TRIGGERS = "triggers";
    private final Logger logger;
    private final RabbitMeta rabbitMeta;
    private final ConnectionFactory factory;
    private final Gson gson;

    /**
     * Both are created on demand and replaced whenever they are found closed.
     */
    private Connection connection;
    private Channel channel;

    public RabbitManager(RabbitMeta rabbitMeta, Logger logger) {
        this.rabbitMeta = rabbitMeta;
        this.logger = logger;
        this.gson = new Gson();
        this.factory = new ConnectionFactory();

        setupConnectionFactory();
    }

    public void openConnection() {
        logger.d("openConnection");
        try {
            // Reuses an open connection and channel, so repeated calls are cheap, and a failure
            // leaves them null or closed for a later call to retry.
            if (connection == null || !connection.isOpen()) {
                connection = factory.newConnection();
            }
            if (channel == null || !channel.isOpen()) {
                channel = connection.createChannel();
            }
        } catch (IOException | TimeoutException | AlreadyClosedException e) {
            e.printStackTrace();
        }
    }

    public void sendTrigger(TriggerDTO triggerDTO) {
        try {
            if (channel != null && channel.isOpen()) {
                String json = gson.toJson(triggerDTO);
                logger.d("Sending trigger, json: " + json);
                // Publishes with an empty routing key and no properties, and encodes the JSON in
                // the platform default charset.
                channel.basicPublish(EXCHANGE_TRIGGERS, "", null, json.getBytes(Charset.defaultCharset()));
            } else {
                // Nothing queues this trigger; only a later call can publish once the channel is
                // open.
                openConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeConnection() {
        logger.d("closeConnection");
        try {
            // Closes the channel before the connection it belongs to.
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupConnectionFactory() {
        factory.setUsername(rabbitMeta.getUsername());
        factory.setPassword(rabbitMeta.getPassword());
        factory.setHost(rabbitMeta.getHost());
        factory.setPort(rabbitMeta.getPort());
        factory.setVirtualHost(rabbitMeta.getVhost());
    }
}
