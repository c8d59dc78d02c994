/*
 * The app's start on the Robolectric host: the server stand-in on its sample data (the broker and
 * the NTP server run beside it), the real ZalrazoApplication, the launcher activity of the
 * manifest, then each activity the app starts in turn. Each screen it passes is saved as a PNG in
 * target/screens. Run: mvn -B test -Dtest=AppStart
 */
package com.zalrazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.zalrazo.R;
import com.zalrazo.service.sensor.SensorModeService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final File SCREENS = new File("target/screens");

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void start() throws Exception {
        Host.startServer();
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity activity = Host.launch(launcher);
        for (int screen = 1; ; screen++) {
            Activity shown = activity;
            String name = screen + "-" + shown.getClass().getSimpleName();
            // Half a second of the screen's own animations (registration's progress circle)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            File png = Host.screenshot(shown, SCREENS, name);
            System.out.println("Screen " + name + (png == null ? " (finished before it showed)" : " -> " + png));
            // The app moves on by itself (registration talks to the server first)
            Host.waitFor(() -> shown.findViewById(R.id.drawerLayout) != null
                    || shadowOf(Host.app()).peekNextStartedActivity() != null);
            activity = Host.launchNextStarted();
            if (activity == null) {
                break;
            }
        }
        // The services the main screen started; all but sensor mode stop when done
        List<Service> services = new ArrayList<>();
        for (Service service; (service = Host.runNextStartedService()) != null; services.add(service)) {
            System.out.println("Service " + service.getClass().getName());
        }
        Host.waitFor(() -> services.stream().allMatch(service -> service instanceof SensorModeService
                || shadowOf(service).isStoppedBySelf()));
    }
}
