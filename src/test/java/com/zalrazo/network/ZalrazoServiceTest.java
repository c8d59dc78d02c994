package com.zalrazo.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.zalrazo.network.dto.QuakeDTO;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.network.result.QuakeResult;
import com.zalrazo.network.result.QuakesResult;
import com.zalrazo.network.result.SensorRegistrationResult;
import com.zalrazo.server.ZalrazoServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalrazoServiceTest {

    private ZalrazoService service;

    @Before
    public void startServer() throws IOException {
        int port = ZalrazoServer.start("stubs/server/sample-quakes.json", 0);
        // Built as ApiManager builds it
        service = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://localhost:" + port + "/")
                .client(new OkHttpClient.Builder().build())
                .build()
                .create(ZalrazoService.class);
    }

    @After
    public void stopServer() {
        ZalrazoServer.stop();
    }

    @Test
    public void registeredSensorUpdatesWithItsTokenAndQuakesComeFilteredAndOrdered() throws IOException {
        SensorDTO sensorDTO = new SensorDTO();
        sensorDTO.data = new SensorDTO.Data();
        sensorDTO.data.name = "Pixel";
        SensorRegistrationResult registration = service.registerSensor(sensorDTO).toBlocking().single();
        assertNotNull(registration.registrationResult.token);
        assertEquals(5672, registration.registrationResult.rabbitMq.port);

        String hostId = String.valueOf(registration.sensor.hostId);
        sensorDTO.data.location = new Double[]{-71.6, -33.0};
        try {
            service.updateSensor("Bearer " + ZalrazoService.API_TOKEN, hostId, sensorDTO).toBlocking().single();
            throw new AssertionError("updated without the sensor's token");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        SensorRegistrationResult updated = service.updateSensor(
                "Bearer " + registration.registrationResult.token, hostId, sensorDTO).toBlocking().single();
        assertArrayEquals(sensorDTO.data.location, updated.sensor.location);

        // The list query of ApiManager.getQuakeList: last 24 hours, newest first, second page of 2
        long now = System.currentTimeMillis();
        QuakeDTO list = new QuakeDTO();
        list.condition = new QuakeDTO.Condition();
        list.condition.timeStamp = new QuakeDTO.Timestamp();
        list.condition.timeStamp.gt = now - 24 * 3600_000L;
        list.condition.timeStamp.lt = now;
        list.condition.source = new QuakeDTO.Source();
        list.condition.source.ne = QuakeDTO.QUAKE_SOURCE;
        list.options = new QuakeDTO.Options();
        list.options.sort = new QuakeDTO.Sort();
        list.options.sort.time = -1;
        list.options.limit = 2;
        list.options.skip = 1;
        assertEquals(Arrays.asList("sample-q2", "sample-q5"), ids(list));

        // The query of ApiManager.getHistoricalQuakeList: magnitude 5+ within 400 km, strongest first
        QuakeDTO historical = new QuakeDTO();
        historical.condition = new QuakeDTO.Condition();
        historical.condition.magnitude = new QuakeDTO.Magnitude();
        historical.condition.magnitude.gt = 5.0F;
        historical.condition.location = new QuakeDTO.Location();
        historical.condition.location.center = new QuakeDTO.Center();
        historical.condition.location.center.lat = -33.0;
        historical.condition.location.center.lng = -71.0;
        historical.condition.location.center.radius = 400.0;
        historical.condition.source = list.condition.source;
        historical.options = new QuakeDTO.Options();
        historical.options.sort = new QuakeDTO.Sort();
        historical.options.sort.magnitude = -1;
        historical.options.limit = 20;
        assertEquals(Arrays.asList("sample-q1", "sample-q6"), ids(historical));
    }

    private List<String> ids(QuakeDTO query) throws IOException {
        QuakesResult result = service.getQuakeList(new Gson().toJson(query)).execute().body();
        List<String> ids = new ArrayList<>();
        for (QuakeResult.Data quake : result.dataList) {
            ids.add(quake.id);
        }
        return ids;
    }
}
