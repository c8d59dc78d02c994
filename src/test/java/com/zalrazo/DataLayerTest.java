package com.zalrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.zalrazo.data.Alert;
import com.zalrazo.data.MagnitudeFilter;
import com.zalrazo.data.Meta;
import com.zalrazo.data.NearMeRadius;
import com.zalrazo.data.PeriodFilter;
import com.zalrazo.data.Quake;
import com.zalrazo.data.QuakeFilter;
import com.zalrazo.data.RegionFilter;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.SensorRegistration;
import com.zalrazo.data.SortFilter;
import com.zalrazo.data.source.AlertsRepository;
import com.zalrazo.data.source.QuakesRepository;
import com.zalrazo.preferences.AndroidPreferences;
import com.zalrazo.server.ZalrazoServer;
import com.zalrazo.utils.Converter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The repositories as Dependencies joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {

    private Context context;

    @Before
    public void start() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // The server listens where the app's endpoint setting points
        int port = Uri.parse(context.getString(R.string.server_endpoint)).getPort();
        ZalrazoServer.start("stubs/server/sample-quakes.json", port);
        Dependencies.INSTANCE.init(context);
    }

    @After
    public void stop() {
        ZalrazoServer.stop();
    }

    /** As RegistrationPresenter registers and stores the reply. */
    private Meta register() {
        SensorRegistration registration = Dependencies.INSTANCE.getSensorsRepository()
                .registerSensor(Converter.toSensorRegistrationDTO("push-token", "Pixel", "Pixel 4"))
                .toBlocking().single();
        Dependencies.INSTANCE.getPreferences().setSensor(registration.getSensor());
        Dependencies.INSTANCE.getPreferences().setMeta(registration.getMeta());
        return registration.getMeta();
    }

    @Test
    public void initCreatesTheDatabaseAndRegistrationStoresSensorAndMeta() {
        assertTrue(context.getDatabasePath("zalrazo.db").exists());
        register();

        // The stored sensor and meta are enough for the authorised update of the same sensor
        AndroidPreferences preferences = Dependencies.INSTANCE.getPreferences();
        Sensor sensor = preferences.getSensor();
        sensor.setLat(-33.45);
        sensor.setLng(-70.66);
        sensor.setGlobalAlertEnabled(true);
        Sensor updated = Dependencies.INSTANCE.getSensorsRepository()
                .updateSensor(Converter.toSensorUpdateDTO(sensor), preferences.getMeta(), sensor.getHostId())
                .toBlocking().single().getSensor();
        assertEquals(sensor.getHostId(), updated.getHostId());
        assertEquals(-33.45, updated.getLat(), 0);
        assertEquals(-70.66, updated.getLng(), 0);
        assertTrue(updated.isGlobalAlertEnabled());
        assertEquals(5672, preferences.getMeta().getRabbitMeta().getPort());
    }

    @Test
    public void quakesLoadFromServerIntoDatabaseAndComeBackFiltered() {
        QuakesRepository quakes = Dependencies.INSTANCE.getQuakesRepository();
        long now = System.currentTimeMillis();
        quakes.loadQuakesFromServer(now - PeriodFilter.LAST_2_WEEKS.getValue(), now)
                .flatMap(quakes::saveQuakesToDatabase).toBlocking().single();
        // Older quakes and the app's own reports (source ZALRAZO) stay on the server
        assertEquals(9L, (long) quakes.getQuakesDatabaseSize().toBlocking().single());

        QuakeFilter filter = QuakeFilter.createDefaultFilter();
        filter.setPeriodFilter(PeriodFilter.LAST_2_WEEKS);
        filter.setMagnitudeFilter(MagnitudeFilter.FOUR);
        filter.setRegionFilter(RegionFilter.SOUTH_AMERICA);
        filter.setSortFilter(SortFilter.MAGNITUDE);
        List<Quake> southAmerica = load(filter, null, null);
        assertEquals(Arrays.asList("sample-q1", "sample-q6", "sample-q11"), ids(southAmerica));
        assertEquals(-30.75, southAmerica.get(0).getLatitude(), 0);
        assertEquals(45.0, southAmerica.get(0).getDepth(), 0);

        // Within 200 km of Santiago, newest first
        filter.setRegionFilter(RegionFilter.NEAR_ME);
        filter.setSortFilter(SortFilter.TIME);
        filter.setNearMeIndex(0);
        assertEquals(Arrays.asList("sample-q11", "sample-q6"), ids(load(filter, -33.45, -70.66)));
    }

    /** As QuakeListPresenter applies the stored filter. */
    private List<Quake> load(QuakeFilter filter, Double lat, Double lng) {
        return Dependencies.INSTANCE.getQuakesRepository().loadQuakesFromDatabase(
                filter.getRegionFilter(), filter.getSortFilter(), lat, lng,
                new NearMeRadius().getKmValue(filter.getNearMeIndex()),
                System.currentTimeMillis() - filter.getPeriodFilter().getValue(),
                filter.getMagnitudeFilter().getValue()).toBlocking().single();
    }

    private static List<String> ids(List<Quake> quakes) {
        List<String> ids = new ArrayList<>();
        for (Quake quake : quakes) {
            ids.add(quake.getId());
        }
        return ids;
    }

    @Test
    public void alertGoesToServerAndDatabaseAndBack() {
        Meta meta = register();
        AlertsRepository alerts = Dependencies.INSTANCE.getAlertsRepository();
        Alert alert = Alert.newInstance(null, "Home", "Santiago", Alert.LOUD_ALERT_TYPE,
                -33.45, -70.66, true, 0, false, 4.5f, 100, false);

        // As NewAlertPresenter creates one
        Alert created = alerts.createAlertOnServer(Converter.toAlertDTO(alert), meta)
                .flatMap(alerts::updateAlertDatabase).toBlocking().single();
        assertNotNull(created.getId());
        assertTrue(created.getCreatedAt() > 0);
        alert.setId(created.getId());
        alert.setCreatedAt(created.getCreatedAt());
        assertEquals(Arrays.asList(alert), alerts.loadAlerts().toBlocking().single());
        assertEquals(Arrays.asList(alert), alerts.getAlerts(meta).toBlocking().single());
    }
}
