/*
 * Stand-in for the app's REST server (the backend behind network/ZalrazoService), which cannot be
 * had. It serves the endpoints that ZalrazoService declares, with the shapes of the DTO and Result
 * classes in network/, on what it holds: quakes and alert logs read from a JSON file at start (a
 * negative "time" or "date" there is that many milliseconds before the start), and the sensors,
 * alert locations and contact messages the app sends. Locations are arrays [lng, lat(, depth)];
 * created_at is a UTC time as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 * At start it declares the "triggers" exchange on the RabbitMQ broker and logs each trigger that
 * arrives. Settings: the file and the port (default 8080) as arguments; the broker's host and port
 * as the system properties broker.host and broker.port (default 127.0.0.1:5672, guest/guest, /).
 */
package com.zalrazo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public final class ZalrazoServer {

    private static final String TRIGGERS_EXCHANGE = "triggers";
    private static final String BROKER_HOST = System.getProperty("broker.host", "127.0.0.1");
    private static final int BROKER_PORT = Integer.getInteger("broker.port", 5672);
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    // Sensor fields a registration or an update may set; id and host_id are the server's
    private static final String[] SENSOR_FIELDS = {"name", "location", "device_type", "hw_model",
            "gcm_id", "enable_around_me_quake_alerts", "enable_major_type_quake_alerts",
            "mute_around_me_quake_alerts", "mute_major_type_quake_alerts"};

    private static ZalrazoServer running;

    private final Gson gson = new Gson();
    private final List<JsonObject> quakes = new ArrayList<>();
    private final List<JsonObject> alertLogs = new ArrayList<>();
    private final Map<String, Sensor> sensorsByToken = new LinkedHashMap<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final HttpServer http;
    private long lastHostId = 1000;
    private Connection broker;

    /** A registered sensor: its data as SensorResult shows it, its token and its own alerts. */
    private static final class Sensor {
        final JsonObject data = new JsonObject();
        final String token = UUID.randomUUID().toString();
        final Map<String, JsonObject> alerts = new LinkedHashMap<>();
    }

    /** Ends a request with an HTTP error status. */
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: ZalrazoServer <quakes.json> [port]");
            System.exit(2);
        }
        start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    }

    /** Starts the server on the given port (0 picks a free one) and returns the port it took. */
    public static synchronized int start(String quakesFile, int port) throws IOException {
        stop();
        running = new ZalrazoServer(quakesFile, port);
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        try {
            if (running.broker != null) running.broker.close();
        } catch (IOException e) {
            log("Closing the broker connection failed: " + e);
        }
        running = null;
        log("Stopped");
    }

    /** The contact messages the running server has stored, oldest first. */
    public static synchronized List<JsonObject> contactMessages() {
        if (running == null) return new ArrayList<>();
        synchronized (running.contactMessages) {
            return new ArrayList<>(running.contactMessages);
        }
    }

    private ZalrazoServer(String quakesFile, int port) throws IOException {
        long now = System.currentTimeMillis();
        try (Reader reader = Files.newBufferedReader(Paths.get(quakesFile), StandardCharsets.UTF_8)) {
            JsonObject file = JsonParser.parseReader(reader).getAsJsonObject();
            load(file.getAsJsonArray("quakes"), "time", now, quakes);
            load(file.getAsJsonArray("alert_logs"), "date", now, alertLogs);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
        log("Serving " + quakes.size() + " quakes and " + alertLogs.size() + " alert logs from "
                + quakesFile + " on port " + http.getAddress().getPort());
        listenForTriggers();
    }

    private static void load(JsonArray items, String timeKey, long now, List<JsonObject> into) {
        if (items == null) return;
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            long time = object.get(timeKey).getAsLong();
            if (time < 0) object.addProperty(timeKey, now + time);
            into.add(object);
        }
    }

    private void listenForTriggers() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(BROKER_HOST);
        factory.setPort(BROKER_PORT);
        factory.setUsername("guest");
        factory.setPassword("guest");
        factory.setVirtualHost("/");
        try {
            broker = factory.newConnection();
            Channel channel = broker.createChannel();
            channel.exchangeDeclare(TRIGGERS_EXCHANGE, BuiltinExchangeType.FANOUT, true);
            String queue = channel.queueDeclare().getQueue();
            channel.queueBind(queue, TRIGGERS_EXCHANGE, "");
            channel.basicConsume(queue, true, (tag, delivery) -> log("Trigger: "
                    + new String(delivery.getBody(), StandardCharsets.UTF_8)), tag -> { });
            log("Listening for triggers on " + BROKER_HOST + ":" + BROKER_PORT);
        } catch (IOException | TimeoutException e) {
            log("No broker at " + BROKER_HOST + ":" + BROKER_PORT + ", triggers are not received: " + e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String id = path.length > 2 ? path[2] : null;
            String route = exchange.getRequestMethod() + " " + (path.length > 1 ? path[1] : "")
                    + (id != null ? "/{id}" : "");
            reply = route(route, id, exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = error(refusal.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error("Bad request: " + e);
        }
        log(exchange.getRequestMethod() + " "
                + URLDecoder.decode(exchange.getRequestURI().toString(), StandardCharsets.UTF_8) + " -> " + status);
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String route, String id, HttpExchange exchange) {
        switch (route) {
            case "GET quakes":
                return data(select(quakes, query(exchange)));
            case "GET quakes/{id}":
                return data(publicQuake(find(quakes, id)));
            case "POST sensors":
                return registerSensor(body(exchange));
            case "PUT sensors/{id}":
                return updateSensor(sensor(exchange), id, body(exchange));
            case "GET alert-locations":
                JsonArray alerts = new JsonArray();
                sensor(exchange).alerts.values().forEach(alerts::add);
                return data(alerts);
            case "POST alert-locations":
                return data(createAlert(sensor(exchange), body(exchange)));
            case "PUT alert-locations/{id}":
                return data(updateAlert(sensor(exchange), id, body(exchange)));
            case "DELETE alert-locations/{id}":
                return data(deleteAlert(sensor(exchange), id));
            case "GET quake-alert-logs":
                sensor(exchange);
                return data(select(alertLogs, query(exchange)));
            case "GET earthquake-detection-coverage":
                return data(coverage(query(exchange)));
            case "POST contact-messages":
                return data(storeContactMessage(sensor(exchange), body(exchange)));
            default:
                throw new Refusal(404, "No endpoint " + route);
        }
    }

    private JsonObject registerSensor(JsonObject body) {
        Sensor sensor = new Sensor();
        sensor.data.addProperty("id", UUID.randomUUID().toString());
        sensor.data.addProperty("host_id", ++lastHostId);
        copy(body.getAsJsonObject("data"), sensor.data, SENSOR_FIELDS);
        sensorsByToken.put(sensor.token, sensor);
        log("Registered sensor " + lastHostId + " (" + sensor.data.get("name") + ")");
        return registration(sensor);
    }

    private JsonObject updateSensor(Sensor sensor, String hostId, JsonObject body) {
        if (!sensor.data.get("host_id").getAsString().equals(hostId)) {
            throw new Refusal(403, "The token is not that of sensor " + hostId);
        }
        copy(body.getAsJsonObject("data"), sensor.data, SENSOR_FIELDS);
        return registration(sensor);
    }

    private static JsonObject registration(Sensor sensor) {
        JsonObject rabbit = new JsonObject();
        rabbit.addProperty("username", "guest");
        rabbit.addProperty("password", "guest");
        rabbit.addProperty("host", BROKER_HOST);
        rabbit.addProperty("port", BROKER_PORT);
        rabbit.addProperty("protocol", "amqp");
        rabbit.addProperty("vhost", "/");
        JsonObject meta = new JsonObject();
        meta.addProperty("token", sensor.token);
        meta.add("rabbit_mq", rabbit);
        JsonObject reply = data(sensor.data);
        reply.add("meta", meta);
        return reply;
    }

    private static JsonObject createAlert(Sensor sensor, JsonObject body) {
        JsonObject alert = new JsonObject();
        alert.addProperty("id", UUID.randomUUID().toString());
        alert.addProperty("created_at", CREATED_AT.format(Instant.now()));
        copy(body.getAsJsonObject("data"), alert, null);
        sensor.alerts.put(alert.get("id").getAsString(), alert);
        return alert;
    }

    private static JsonObject updateAlert(Sensor sensor, String id, JsonObject body) {
        JsonObject alert = sensor.alerts.get(id);
        if (alert == null) throw new Refusal(404, "No alert " + id);
        JsonObject data = body.getAsJsonObject("data");
        data.remove("id");
        data.remove("created_at");
        copy(data, alert, null);
        return alert;
    }

    private static JsonObject deleteAlert(Sensor sensor, String id) {
        JsonObject alert = sensor.alerts.remove(id);
        if (alert == null) throw new Refusal(404, "No alert " + id);
        return alert;
    }

    private JsonObject storeContactMessage(Sensor sensor, JsonObject body) {
        JsonObject message = body.getAsJsonObject("data");
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("created_at", CREATED_AT.format(Instant.now()));
        synchronized (contactMessages) {
            contactMessages.add(message);
        }
        log("Stored contact message " + contactMessages.size() + " from sensor "
                + sensor.data.get("host_id") + ": " + message);
        return message;
    }

    /**
     * Counts the registered sensors in each cell of a square grid of noOfCellsPerRow cells of dist
     * km per side, centred on lat/lng; cells run row by row from the north-west corner.
     */
    private JsonArray coverage(JsonObject query) {
        double lat = query.get("lat").getAsDouble();
        double lng = query.get("lng").getAsDouble();
        double cellKm = query.get("dist").getAsDouble();
        int perRow = query.get("noOfCellsPerRow").getAsInt();
        int[] counts = new int[perRow * perRow];
        double half = cellKm * perRow / 2;
        for (Sensor sensor : sensorsByToken.values()) {
            double[] at = location(sensor.data);
            if (at == null) continue;
            double northKm = Math.toRadians(at[1] - lat) * EARTH_RADIUS_KM;
            double eastKm = Math.toRadians(at[0] - lng) * EARTH_RADIUS_KM * Math.cos(Math.toRadians(lat));
            int row = (int) Math.floor((half - northKm) / cellKm);
            int column = (int) Math.floor((eastKm + half) / cellKm);
            if (row >= 0 && row < perRow && column >= 0 && column < perRow) counts[row * perRow + column]++;
        }
        JsonArray cells = new JsonArray();
        for (int count : counts) {
            JsonObject cell = new JsonObject();
            cell.addProperty("count", count);
            cells.add(cell);
        }
        return cells;
    }

    /** Filters by the query's conditions, then orders, skips and limits by its options. */
    private static JsonArray select(List<JsonObject> items, JsonObject query) {
        JsonObject conditions = object(query, "conditions");
        JsonObject options = object(query, "options");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (matches(item, conditions)) found.add(item);
        }
        Comparator<JsonObject> order = null;
        for (Map.Entry<String, JsonElement> sort : object(options, "sort").entrySet()) {
            String key = sort.getKey();
            Comparator<JsonObject> byKey = Comparator.comparingDouble(item -> item.get(key).getAsDouble());
            if (sort.getValue().getAsInt() < 0) byKey = byKey.reversed();
            order = order == null ? byKey : order.thenComparing(byKey);
        }
        if (order != null) found.sort(order);
        int skip = options.has("skip") ? options.get("skip").getAsInt() : 0;
        int limit = options.has("limit") ? options.get("limit").getAsInt() : 0;
        int end = limit > 0 ? Math.min(found.size(), skip + limit) : found.size();
        JsonArray selected = new JsonArray();
        for (int i = skip; i < end; i++) {
            selected.add(publicQuake(found.get(i)));
        }
        return selected;
    }

    private static boolean matches(JsonObject item, JsonObject conditions) {
        for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
            JsonObject test = condition.getValue().getAsJsonObject();
            JsonElement value = item.get(condition.getKey());
            for (Map.Entry<String, JsonElement> operator : test.entrySet()) {
                JsonElement operand = operator.getValue();
                boolean ok;
                switch (operator.getKey()) {
                    case "center":
                        double[] at = location(item);
                        JsonObject center = operand.getAsJsonObject();
                        ok = at != null && distanceKm(at[1], at[0], center.get("lat").getAsDouble(),
                                center.get("lng").getAsDouble()) <= center.get("radius").getAsDouble();
                        break;
                    case "$ne":
                        ok = !operand.equals(value);
                        break;
                    case "$gt":
                        ok = value != null && value.getAsDouble() > operand.getAsDouble();
                        break;
                    case "$gte":
                        ok = value != null && value.getAsDouble() >= operand.getAsDouble();
                        break;
                    case "$lt":
                        ok = value != null && value.getAsDouble() < operand.getAsDouble();
                        break;
                    default:
                        throw new Refusal(400, "Unknown condition " + operator.getKey());
                }
                if (!ok) return false;
            }
        }
        return true;
    }

    /** The quake without the source it was stored with; other items as they are. */
    private static JsonObject publicQuake(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("source");
        return copy;
    }

    /** [lng, lat] of an item's location array, or null when it has none. */
    private static double[] location(JsonObject item) {
        JsonElement location = item.get("location");
        if (location == null || !location.isJsonArray() || location.getAsJsonArray().size() < 2) return null;
        JsonArray array = location.getAsJsonArray();
        if (array.get(0).isJsonNull() || array.get(1).isJsonNull()) return null;
        return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble()};
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject item : items) {
            if (item.get("id").getAsString().equals(id)) return item;
        }
        throw new Refusal(404, "No item " + id);
    }

    /** The sensor whose token the request carries as "Authorization: Bearer <token>". */
    private Sensor sensor(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Sensor sensor = auth != null && auth.startsWith("Bearer ")
                ? sensorsByToken.get(auth.substring("Bearer ".length())) : null;
        if (sensor == null) throw new Refusal(401, "No valid sensor token");
        return sensor;
    }

    /** Copies the non-null fields of from (only the named ones, when names are given). */
    private static void copy(JsonObject from, JsonObject to, String[] names) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            if (field.getValue().isJsonNull()) continue;
            if (names == null || Arrays.asList(names).contains(field.getKey())) {
                to.add(field.getKey(), field.getValue());
            }
        }
    }

    private static JsonObject query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith("query=")) {
                    String json = URLDecoder.decode(pair.substring("query=".length()), StandardCharsets.UTF_8);
                    return JsonParser.parseString(json).getAsJsonObject();
                }
            }
        }
        return new JsonObject();
    }

    private static JsonObject body(HttpExchange exchange) {
        JsonElement body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (!body.isJsonObject()) throw new Refusal(400, "No JSON body");
        return body.getAsJsonObject();
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement child = parent.get(key);
        return child != null && child.isJsonObject() ? child.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject data(JsonElement data) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", data);
        return wrapper;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void log(String message) {
        System.out.println("[zalrazo-server] " + message);
    }
}
