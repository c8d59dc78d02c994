package com.zalrazo.network;

import com.zalrazo.network.dto.AlertDTO;
import com.zalrazo.network.dto.FeedbackDTO;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.network.result.AlertResult;
import com.zalrazo.network.result.AlertsResult;
import com.zalrazo.network.result.NotificationFeedResult;
import com.zalrazo.network.result.QuakeResult;
import com.zalrazo.network.result.QuakesResult;
import com.zalrazo.network.result.SensorMapResult;
import com.zalrazo.network.result.SensorRegistrationResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Single;

/**
 * Retrofit service for the backend API. Quake, sensor registration and coverage calls carry a
 * fixed header, while alert, feed, feedback and sensor update calls take the authorization value
 * from the caller on each request.
 */
public interface ZalrazoService {

    /**
     * Joined into AUTH_HEADER_VALUE at compile time, so a change here alters every request
     * annotated with that header.
     */
    String API_TOKEN = "YOUR_API_TOKEN";
    /**
     * Prefix for the Authorization value; the trailing space separates the scheme from the token
     * and must be kept.
     */
    String BEARER_HEADER = "Bearer ";
    String AUTH_HEADER = "Authorization";
    // Complete header line used by the statically authorized requests
    String AUTH_HEADER_VALUE = AUTH_HEADER + ": " + BEARER_HEADER + API_TOKEN;
    /**
     * Not referenced by any call in this interface.
     */
    String API_VERSION = "0.3.6";
    String ID = "id";

    /**
     * Endpoint paths have no leading slash, so Retrofit resolves them against the path of the base
     * URL instead of its host root.
     */
    String QUAKES_ENDPOINT = "api/quakes";
    String SENSORS_ENDPOINT = "api/sensors";
    String ALERTS_ENDPOINT = "api/alert-locations";
    String NOTIFICATION_FEED_ENDPOINT = "api/quake-alert-logs";
    String FEEDBACK_ENDPOINT = "api/contact-messages";
    String SENSOR_MAP_ENDPOINT = "api/earthquake-detection-coverage";

    /**
     * Get latest quake list
     *
     * @param queryDTO filtering and sorting rules for fetching list of quakes
     * @return list of quakes wrapped into QuakesResult
     */
    @GET(QUAKES_ENDPOINT)
    @Headers(ZalrazoService.AUTH_HEADER_VALUE)
    Call<QuakesResult> getQuakeList(@Query("query") String queryDTO);

    /**
     * Get quake details by id
     *
     * @param id quake id
     * @return quake details wrapped into QuakeResult
     */
    @GET(QUAKES_ENDPOINT + "/{" + ID + "}")
    @Headers(ZalrazoService.AUTH_HEADER_VALUE)
    Observable<QuakeResult> getQuakeById(@Path(ID) String id);

    /**
     * Register a new device on the server and get id
     *
     * @param postBody device data
     * @return new device's id
     */
    @POST(SENSORS_ENDPOINT)
    @Headers(ZalrazoService.AUTH_HEADER_VALUE)
    Observable<SensorRegistrationResult> registerSensor(@Body SensorDTO postBody);

    /**
     * Update sensor details
     *
     * @param auth     authorization token
     * @param sensorId sensor id
     * @param postBody sensor details
     * @return updated sensor details
     */
    @PUT(SENSORS_ENDPOINT + "/{" + ID + "}")
    Observable<SensorRegistrationResult> updateSensor(
            @Header(AUTH_HEADER) String auth,
            @Path(ID) String sensorId,
            @Body SensorDTO postBody);

    /**
     * Create new alert point
     *
     * @param auth     authorization token
     * @param postBody alert details
     * @return alert details wrapped into AlertResult
     */
    @POST(ALERTS_ENDPOINT)
    Observable<AlertResult> createAlert(
            @Header(AUTH_HEADER) String auth,
            @Body AlertDTO postBody);

    /**
     * Update existing alert
     *
     * @param auth     authorization token
     * @param alertId  alert id
     * @param postBody updated alert details
     * @return updated alert details wrapped into AlertResult
     */
    @PUT(ALERTS_ENDPOINT + "/{" + ID + "}")
    Observable<AlertResult> updateAlert(
            @Header(AUTH_HEADER) String auth,
            @Path(ID) String alertId,
            @Body AlertDTO postBody);

    /**
     * Delete one of existing alerts
     *
     * @param auth    authorization token
     * @param alertId id of alert to delete
     * @return server response wrapped into ResponseBody
     */
    @DELETE(ALERTS_ENDPOINT + "/{" + ID + "}")
    Observable<ResponseBody> deleteAlert(
            @Header(AUTH_HEADER) String auth,
            @Path(ID) String alertId);

    /**
     * Get all existing device alerts wrapped into list
     *
     * @param auth authorization token
     * @return list of device's alerts wrapped into AlertsResult
     */
    @GET(ALERTS_ENDPOINT)
    Observable<AlertsResult> getAlerts(
            @Header(AUTH_HEADER) String auth);

    /**
     * Get feed of notifications sent to the device
     *
     * @param auth     authorization token
     * @param queryDTO query limiting the feed
     * @return list of notifications wrapped into NotificationFeedResult
     */
    @GET(NOTIFICATION_FEED_ENDPOINT)
    Observable<NotificationFeedResult> getNotificationFeed(
            @Header(AUTH_HEADER) String auth,
            @Query("query") String queryDTO);

    /**
     * Send feedback message
     *
     * @param auth     authorization token
     * @param postBody feedback message data
     * @return server response wrapped into ResponseBody
     */
    @POST(FEEDBACK_ENDPOINT)
    Single<ResponseBody> sendFeedback(
            @Header(AUTH_HEADER) String auth,
            @Body FeedbackDTO postBody);

    /**
     * Get detection coverage map
     *
     * @param queryDTO query describing the requested area
     * @return list of detection map cells wrapped into SensorMapResult
     */
    @GET(SENSOR_MAP_ENDPOINT)
    @Headers(ZalrazoService.AUTH_HEADER_VALUE)
    Observable<SensorMapResult> getSensorMap(@Query("query") String queryDTO);

}
