/*
 * Wraps the remote REST API in plain Java methods built on one Retrofit service with Gson
 * conversion and RxJava call adapters. Methods that act for an account send a bearer header made
 * from the stored Meta token. Query endpoints take their filter as a JSON string that Gson builds
 * from nested DTO objects. The two quake list methods run their call at once on the calling thread
 * and return the raw Response. The other methods return observables or a Single that the caller
 * must subscribe to.
 */
package com.zalrazo.network;

import com.google.gson.Gson;
import com.zalrazo.data.Meta;
import com.zalrazo.data.QuakeFilter;
import com.zalrazo.network.dto.AlertDTO;
import com.zalrazo.network.dto.FeedbackDTO;
import com.zalrazo.network.dto.NotificationFeedDTO;
import com.zalrazo.network.dto.QuakeDTO;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.network.dto.SensorMapDTO;
import com.zalrazo.network.result.AlertResult;
import com.zalrazo.network.result.AlertsResult;
import com.zalrazo.network.result.NotificationFeedResult;
import com.zalrazo.network.result.QuakeResult;
import com.zalrazo.network.result.QuakesResult;
import com.zalrazo.network.result.SensorMapResult;
import com.zalrazo.network.result.SensorRegistrationResult;
import com.zalrazo.preferences.Preferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Single;

public class ApiManager {

    /**
     * Set once in the constructor through initZalrazoService, and every request goes through it.
     */
    private ZalrazoService zalrazoService;


    public ApiManager(String baseUrl) {
        // Reads and connects each give up after 15 seconds, so a stalled server fails the call
        // instead of hanging it.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(15L, TimeUnit.SECONDS)
                .connectTimeout(15L, TimeUnit.SECONDS);
        initZalrazoService(baseUrl, httpClientBuilder);
    }

    private void initZalrazoService(String baseUrl, OkHttpClient.Builder httpClientBuilder) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .build();

        // Retrofit builds the implementation from the annotated interface; baseUrl must parse as
        // an HTTP URL, or building throws IllegalArgumentException.
        zalrazoService = retrofit.create(ZalrazoService.class);
    }

    public Observable<SensorRegistrationResult> registerSensor(SensorDTO sensorDTO) {
        return zalrazoService.registerSensor(sensorDTO);
    }

    public Observable<SensorRegistrationResult> updateSensor(SensorDTO sensorDTO,
                                                             Meta meta,
                                                             long sensorId) {
        String token = getHeaderToken(meta);
        // The sensor id goes into the request as its decimal string, so 42 becomes "42".
        return zalrazoService.updateSensor(token, String.valueOf(sensorId), sensorDTO);
    }

    public Response<QuakesResult> getQuakeList(long from, long to, int limit, int skip) throws IOException {
        QuakeDTO quakeDTO = new QuakeDTO();
        QuakeDTO.Options options = new QuakeDTO.Options();
        QuakeDTO.Condition condition = new QuakeDTO.Condition();
        QuakeDTO.Sort sort = new QuakeDTO.Sort();
        QuakeDTO.Timestamp timestamp = new QuakeDTO.Timestamp();
        QuakeDTO.Source source = new QuakeDTO.Source();

        // A time sort of -1 puts the newest quakes first, gt and lt make both time bounds
        // exclusive, and limit with skip pages the results, e.g. limit 20 with skip 40 gives the
        // third page of twenty.
        sort.time = -1;
        timestamp.gt = from;
        timestamp.lt = to;
        options.sort = sort;
        options.limit = limit;
        options.skip = skip;
        // Leaves out quakes whose source equals QuakeDTO.QUAKE_SOURCE.
        source.ne = QuakeDTO.QUAKE_SOURCE;
        condition.source = source;
        condition.timeStamp = timestamp;
        quakeDTO.options = options;
        quakeDTO.condition = condition;

        String json = new Gson().toJson(quakeDTO);
        // execute() blocks the calling thread and throws IOException on network failure, while
        // HTTP error codes come back inside the Response for the caller to check.
        return zalrazoService.getQuakeList(json).execute();
    }

    public Observable<QuakeResult> getQuakeById(String quakeId) {
        return zalrazoService.getQuakeById(quakeId);
    }

    public Observable<AlertResult> createAlert(AlertDTO alertDTO, Meta meta) {
        String token = getHeaderToken(meta);
        return zalrazoService.createAlert(token, alertDTO);
    }

    public Observable<AlertResult> updateAlert(String alertId, AlertDTO alertDTO, Meta meta) {
        String token = getHeaderToken(meta);
        return zalrazoService.updateAlert(token, alertId, alertDTO);
    }

    public Observable<ResponseBody> deleteAlert(String alertId, Meta meta) {
        String token = getHeaderToken(meta);
        return zalrazoService.deleteAlert(token, alertId);
    }

    public Observable<AlertsResult> getAlerts(Meta meta) {
        String token = getHeaderToken(meta);
        return zalrazoService.getAlerts(token);
    }

    /**
     * The map query travels as a JSON string, like the quake queries.
     */
    public Observable<SensorMapResult> getSensorMap(SensorMapDTO sensorMapDTO) {
        String json = new Gson().toJson(sensorMapDTO);
        return zalrazoService.getSensorMap(json);
    }

    public Observable<NotificationFeedResult> getNotificationFeed(Meta meta, long from) {
        NotificationFeedDTO notificationFeedDTO = new NotificationFeedDTO();
        NotificationFeedDTO.Condition condition = new NotificationFeedDTO.Condition();
        NotificationFeedDTO.Timestamp timestamp = new NotificationFeedDTO.Timestamp();
        // Asks only for notifications with a timestamp strictly after from.
        timestamp.gt = from;
        condition.timeStamp = timestamp;
        notificationFeedDTO.condition = condition;

        String token = getHeaderToken(meta);
        String json = new Gson().toJson(notificationFeedDTO);
        return zalrazoService.getNotificationFeed(token, json);
    }

    public Response<QuakesResult> getHistoricalQuakeList(double lat, double lng) throws IOException {
        QuakeDTO quakeDTO = new QuakeDTO();
        QuakeDTO.Options options = new QuakeDTO.Options();
        QuakeDTO.Condition condition = new QuakeDTO.Condition();
        QuakeDTO.Sort sort = new QuakeDTO.Sort();
        QuakeDTO.Source source = new QuakeDTO.Source();
        QuakeDTO.Location location = new QuakeDTO.Location();
        QuakeDTO.Center center = new QuakeDTO.Center();
        QuakeDTO.Magnitude magnitude = new QuakeDTO.Magnitude();

        // A fixed search that returns at most 20 quakes of magnitude 5.0 or more within radius
        // 400.0 of the point, largest first, with no time bound.
        int limit = 20;
        double radius = 400.0;
        float magnitudeToSearch = 5.0F;

        sort.magnitude = -1;
        center.radius = radius;
        center.lat = lat;
        center.lng = lng;
        location.center = center;
        options.limit = limit;
        options.sort = sort;
        source.ne = QuakeDTO.QUAKE_SOURCE;
        magnitude.gte = magnitudeToSearch;
        condition.location = location;
        condition.source = source;
        condition.magnitude = magnitude;
        quakeDTO.condition = condition;
        quakeDTO.options = options;

        String json = new Gson().toJson(quakeDTO);
        // Runs synchronously like getQuakeList and uses the same endpoint, so it has the same
        // blocking and IOException behavior.
        return zalrazoService.getQuakeList(json).execute();
    }

    public Single<ResponseBody> sendFeedback(String name, String email, String message, Preferences preferences) {
        FeedbackDTO feedbackDTO = new FeedbackDTO();
        FeedbackDTO.FeedbackData feedbackData = new FeedbackDTO.FeedbackData();
        FeedbackDTO.AdditionData additionData = new FeedbackDTO.AdditionData();

        feedbackData.name = name;
        feedbackData.email = email;
        feedbackData.message = message;

        // Needs a stored sensor, settings and quake filter, since each is dereferenced without a
        // null check; only meta may be null here.
        feedbackData.hostId = String.valueOf(preferences.getSensor().getHostId());
        feedbackData.type = FeedbackDTO.TYPE_FEEDBACK;
        feedbackData.device = FeedbackDTO.DEVICE_INFO;

        additionData.version = "3.8.5";
        additionData.distanceUnits = preferences.getSettings().getDistanceUnits().name();
        // Night mode maps to the theme label "Dark", and anything else maps to "Light".
        if (preferences.isNightModeOn()) {
            additionData.theme = "Dark";
        } else {
            additionData.theme = "Light";
        }

        QuakeFilter quakeFilter = preferences.getQuakeFilter();
        additionData.sortBy = quakeFilter.getSortFilter().name();
        additionData.region = quakeFilter.getRegionFilter().name();
        // The magnitude is sent as its value followed by a plus sign, e.g. a value printing as 4.5
        // becomes "4.5+".
        additionData.magnitude = quakeFilter.getMagnitudeFilter().getValue() + "+";
        additionData.period = quakeFilter.getPeriodFilter().name();

        feedbackData.data = additionData;
        feedbackDTO.data = feedbackData;

        String token = getHeaderToken(preferences.getMeta());
        return zalrazoService.sendFeedback(token, feedbackDTO);
    }

    private String getHeaderToken(Meta meta) {
        // Appends the token to ZalrazoService.BEARER_HEADER, and a null meta leaves the header
        // holding the prefix alone.
        return ZalrazoService.BEARER_HEADER + (meta != null ? meta.getToken() : "");
    }
}
