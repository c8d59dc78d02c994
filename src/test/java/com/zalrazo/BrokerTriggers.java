package com.zalrazo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.zalrazo.data.RabbitMeta;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

/** A queue of the test's own on the broker's "triggers" exchange: the triggers published, as JSON. */
public final class BrokerTriggers implements AutoCloseable {

    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final Connection connection;

    /** Listens on the broker the server handed the app at registration. */
    public BrokerTriggers(RabbitMeta broker) throws IOException, TimeoutException {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(broker.getHost());
        factory.setPort(broker.getPort());
        factory.setUsername(broker.getUsername());
        factory.setPassword(broker.getPassword());
        factory.setVirtualHost(broker.getVhost());
        connection = factory.newConnection();
        Channel channel = connection.createChannel();
        String queue = channel.queueDeclare().getQueue();
        channel.queueBind(queue, "triggers", "");
        channel.basicConsume(queue, true, (tag, delivery) -> received.add(JsonParser.parseString(
                new String(delivery.getBody(), StandardCharsets.UTF_8)).getAsJsonObject()), tag -> { });
    }

    @Override
    public void close() throws IOException {
        connection.close();
    }
}
