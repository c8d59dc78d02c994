/*
 * Stand-in for the Android device that runs the app, on top of Robolectric: it starts the
 * server stand-in where the app's endpoint setting points, runs the activities and services the
 * app starts (Robolectric only records those starts), hands a bound service's binder to the
 * connection as the system does, lets the app's background threads deliver to the main thread,
 * delivers the user's answer to a permission request, a place pick or a list dialog row, offers a
 * browser, geocodes, closes the activities when the process ends, and saves what a screen shows as
 * a PNG. It plays the battery, Wi-Fi, GPS and accelerometer.
 */
package com.zalrazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.android.libraries.places.widget.Autocomplete;
import com.zalrazo.R;
import com.zalrazo.server.ZalrazoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

public final class Host {

    private static final long WAIT_MS = 20000;
    private static final List<ActivityController<? extends Activity>> LAUNCHED = new ArrayList<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server stand-in on its sample data, on the port of R.string.server_endpoint. */
    public static void startServer() throws IOException {
        startServer("stubs/server/sample-quakes.json");
    }

    public static void stopServer() {
        ZalrazoServer.stop();
    }

    /** Runs the main thread until the condition holds, giving background threads time to post. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and resumes the activity an intent names, as the system does on startActivity. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // As the system does, an activity that finished in onCreate goes no further and is destroyed
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                LAUNCHED.add(controller);
            } else {
                controller.destroy();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, launched; null when it started none. */
    public static Activity launchNextStarted() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** Creates and starts the next service the app started; null when it started none. */
    public static Service runNextStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : run(intent);
    }

    @SuppressWarnings("unchecked")
    private static Service run(Intent intent) {
        try {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Every start gets flags 0 and startId 1, unlike Android, which gives each start of a
            // service a new startId.
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the service so that binding to it hands its binder to the connection. */
    public static <T extends Service> T bindable(Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        ShadowApplication application = shadowOf(app());
        ComponentName component = new ComponentName(app(), type);
        IBinder binder = controller.get().onBind(intent);
        application.setComponentNameAndServiceForBindService(component, binder);
        // Binding with this intent gets this service also when another is bindable
        application.setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        return controller.get();
    }

    /** Saves what the activity shows as folder/name.png; null when it never showed anything. */
    public static File screenshot(Activity activity, File folder, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The app's process ends: the activities still there are closed, as the system does. */
    public static void closeActivities() {
        for (ActivityController<? extends Activity> controller : LAUNCHED) {
            controller.close();
        }
        LAUNCHED.clear();
    }

    /** The user picks a place in the autocomplete screen that the app's place picker opened. */
    public static void pickPlace(String address, double latitude, double longitude) {
        Activity picker = launchNextStarted();
        Intent autocomplete = shadowOf(app()).getNextStartedActivity();
        shadowOf(picker).receiveResult(autocomplete, Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_ADDRESS, address)
                .putExtra(Autocomplete.EXTRA_LAT, latitude)
                .putExtra(Autocomplete.EXTRA_LNG, longitude));
        waitFor(picker::isFinishing);
    }

    /** The user taps the row at this position in the list dialog shown last. */
    public static void chooseInDialog(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A browser on the device: an app opens web pages (http and https). */
    public static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** The user's answer to the activity's last permission request, delivered as the system does. */
    public static void answerPermissionRequest(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The device's geocoding service (use with @Config(shadows = Host.Geocoding.class)): every
     * Geocoder answers with the addresses set here.
     */
    @Implements(Geocoder.class)
    public static class Geocoding {
        public static final List<Address> ADDRESSES = new ArrayList<>();

        /**
         * Latitude and longitude are ignored, so every place gets the same first maxResults
         * addresses. Android's Geocoder instead looks up the given coordinates.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
        }
    }

    /** A finished activity is paused, stopped and destroyed, as the system does after finish(). */
    public static void destroyFinished(Activity activity) {
        for (ActivityController<? extends Activity> controller : LAUNCHED) {
            if (controller.get() == activity && activity.isFinishing()) {
                controller.pause().stop().destroy();
                LAUNCHED.remove(controller);
                return;
            }
        }
        throw new AssertionError(activity + " is not a launched activity that finished");
    }

    /** The server stand-in on another quakes file, on the port of R.string.server_endpoint. */
    public static void startServer(String quakesFile) throws IOException {
        ZalrazoServer.start(quakesFile, Uri.parse(app().getString(R.string.server_endpoint)).getPort());
    }

    /**
     * Each test runs as a new process with a new data folder, but FileProvider keeps the roots it
     * read in a static cache: they are forgotten here, as in a new process.
     */
    public static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the next service of this type the app started, dropping the starts of others before it. */
    public static <T extends Service> T runStartedService(Class<T> type) {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return type.cast(run(intent));
            }
        }
        throw new AssertionError("the app started no " + type.getSimpleName());
    }

    /** The battery as the system broadcasts it (sticky): charging or not, at the given percent. */
    public static void battery(boolean charging, int percent) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Wi-Fi connected (the active network) or no network at all, broadcast as the system does. */
    public static void wifi(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED
                : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? info : null);
        app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    /** The location permission granted and a GPS fix at the place, to the app's listeners. */
    public static void location(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The device's accelerometer (added on first use; services look it up when created). */
    public static Sensor accelerometer() {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(manager).addSensor(sensor);
        }
        return sensor;
    }

    /** One accelerometer reading (m/s2 along the device's x, y, z) to the app's listeners. */
    public static void accelerate(float x, float y, float z) {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer()).setValues(new float[]{x, y, z})
                .setTimestamp(System.nanoTime()).build());
    }

    /** Draws what the activity shows once, as the display does on each frame. */
    public static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The user leaves the launched activity (it stops) and comes back to it. */
    public static void leaveAndReturn(Activity activity) {
        // Unlike Android, onSaveInstanceState is not called on the way out, because the
        // controller's stop does not save state.
        controller(activity).pause().stop().restart().start().resume();
    }

    /** The launched activity is recreated with its saved state, as on a rotation; returns the new one. */
    public static Activity recreate(Activity activity) {
        return controller(activity).recreate().get();
    }

    private static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : LAUNCHED) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " is not a launched activity");
    }
}
