package com.zalrazo.utils;

import com.zalrazo.data.Alert;
import com.zalrazo.data.Meta;
import com.zalrazo.data.Notification;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Sensor;
import com.zalrazo.network.ZalrazoService;
import com.zalrazo.network.dto.AlertDTO;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.network.dto.TriggerDTO;
import com.zalrazo.network.result.AlertResult;
import com.zalrazo.network.result.AlertsResult;
import com.zalrazo.network.result.NotificationFeedResult;
import com.zalrazo.network.result.QuakeResult;
import com.zalrazo.network.result.QuakesResult;
import com.zalrazo.network.result.RegistrationResult;
import com.zalrazo.network.result.SensorResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Maps the server's DTO and result classes to the app's data classes and back. Locations travel
 * as arrays in GeoJSON order: longitude, latitude, then depth in km where there is one. The
 * server's "major type" alerts are the app's global alerts.
 */
public final class Converter {

    /** Same fixed version that ApiManager sends with feedback. */
    private static final String APP_VERSION = "3.8.5";
    /** created_at of an alert, an ISO 8601 time in UTC. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private Converter() {
    }

    public static SensorDTO toSensorRegistrationDTO(String gcmToken, String deviceName,
                                                    String deviceModel) {
        SensorDTO.Data data = new SensorDTO.Data();
        data.deviceType = SensorDTO.DEVICE_TYPE_ANDROID;
        data.locale = Locale.getDefault().toString();
        data.appVersion = APP_VERSION;
        data.name = deviceName;
        data.deviceModel = deviceModel;
        data.gcmToken = gcmToken;
        SensorDTO dto = new SensorDTO();
        dto.data = data;
        return dto;
    }

    public static SensorDTO toSensorUpdateDTO(Sensor sensor) {
        SensorDTO.Data data = new SensorDTO.Data();
        data.deviceType = sensor.getDeviceType();
        data.locale = Locale.getDefault().toString();
        data.appVersion = APP_VERSION;
        data.hostId = sensor.getHostId();
        data.name = sensor.getName();
        data.deviceModel = sensor.getDeviceModel();
        data.gcmToken = sensor.getGcmToken();
        data.location = toLocation(sensor.getLat(), sensor.getLng());
        data.enableAroundMeQuakeAlerts = sensor.isAroundMeAlertEnabled();
        data.muteAroundMeQuakeAlerts = sensor.isAroundMeAlertMuted();
        data.enableMajorTypeQuakeAlerts = sensor.isGlobalAlertEnabled();
        data.muteMajorTypeQuakeAlerts = sensor.isGlobalAlertMuted();
        SensorDTO dto = new SensorDTO();
        dto.data = data;
        return dto;
    }

    public static Sensor toSensorFromResult(SensorResult result) {
        Sensor sensor = new Sensor();
        sensor.setId(result.id);
        sensor.setName(result.name);
        sensor.setLng(element(result.location, 0));
        sensor.setLat(element(result.location, 1));
        sensor.setHostId(result.hostId);
        sensor.setDeviceType(result.deviceType);
        sensor.setDeviceModel(result.deviceModel);
        sensor.setGcmToken(result.gcmToken);
        sensor.setAroundMeAlertEnabled(result.enableAroundMeQuakeAlerts);
        sensor.setAroundMeAlertMuted(result.muteAroundMeQuakeAlerts);
        sensor.setGlobalAlertEnabled(result.enableMajorTypeQuakeAlerts);
        sensor.setGlobalAlertMuted(result.muteMajorTypeQuakeAlerts);
        return sensor;
    }

    public static Meta toMetaFromResult(RegistrationResult result) {
        return new Meta(result.token, result.rabbitMq);
    }

    /**
     * An alert as the server holds it is not modified locally.
     */
    public static Alert toAlert(AlertResult result) {
        return toAlert(result.data);
    }

    public static List<Alert> toAlertList(AlertsResult result) {
        List<Alert> alerts = new ArrayList<>();
        if (result.dataList != null) {
            for (AlertResult.Data data : result.dataList) {
                alerts.add(toAlert(data));
            }
        }
        return alerts;
    }

    private static Alert toAlert(AlertResult.Data data) {
        return Alert.newInstance(data.id, data.name, data.address, data.type,
                element(data.location, 1), element(data.location, 0), data.enabled,
                parseDate(data.createdAt), false, data.magnitude, data.radius, data.muted);
    }

    public static AlertDTO toAlertDTO(Alert alert) {
        AlertDTO.Data data = new AlertDTO.Data();
        data.muted = alert.isMuted();
        data.enabled = alert.getIsOn();
        data.location = toLocation(alert.getLatitude(), alert.getLongitude());
        data.type = alert.getType();
        data.magnitude = alert.getMagnitude();
        data.name = alert.getTitle();
        data.address = alert.getAddress();
        data.radius = alert.getRadius();
        AlertDTO dto = new AlertDTO();
        dto.data = data;
        return dto;
    }

    public static Quake toQuake(QuakeResult result) {
        return toQuake(result.quake);
    }

    public static List<Quake> toQuakeList(QuakesResult result) {
        List<Quake> quakes = new ArrayList<>();
        if (result.dataList != null) {
            for (QuakeResult.Data data : result.dataList) {
                quakes.add(toQuake(data));
            }
        }
        return quakes;
    }

    private static Quake toQuake(QuakeResult.Data data) {
        return new Quake(data.id, element(data.location, 1), element(data.location, 0),
                element(data.location, 2), data.mag, data.time, data.place, data.region, null);
    }

    public static List<Notification> toNotificationList(NotificationFeedResult result) {
        List<Notification> notifications = new ArrayList<>();
        if (result.data != null) {
            for (NotificationFeedResult.Data data : result.data) {
                notifications.add(new Notification(data.id, element(data.location, 1),
                        element(data.location, 0), element(data.location, 2), data.date,
                        data.radius, data.mag, data.eqid, data.type, data.place,
                        data.alertLocationId));
            }
        }
        return notifications;
    }

    /**
     * The first report of a shake carries the sensor's location; follow-ups of the same triggerId
     * leave it out.
     */
    public static TriggerDTO toTriggerDTO(Sensor sensor, double magnitude, long triggerId,
                                          long timestamp, boolean withLocation) {
        TriggerDTO dto = new TriggerDTO();
        if (withLocation) {
            dto.location[0] = sensor.getLng();
            dto.location[1] = sensor.getLat();
        }
        dto.timestamp = timestamp;
        dto.triggerId = triggerId;
        dto.apiVer = ZalrazoService.API_VERSION;
        dto.hostId = sensor.getHostId();
        dto.magMax = magnitude;
        return dto;
    }

    private static Double[] toLocation(Double lat, Double lng) {
        return lat != null && lng != null ? new Double[]{lng, lat} : null;
    }

    private static Double element(Double[] location, int index) {
        return location != null && location.length > index ? location[index] : null;
    }

    /** 0 when the server sends no time or one in another form. */
    private static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
