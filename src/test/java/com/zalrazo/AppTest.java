package com.zalrazo;

import com.zalrazo.host.Host;
import com.zalrazo.preferences.AndroidPreferences;
import com.zalrazo.ui.main.MainActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job test: the real ZalrazoApplication on the Robolectric host, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws IOException {
        Host.forgetFileProviderRoots();
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.closeActivities();
        Host.stopServer();
    }

    protected static AndroidPreferences preferences() {
        return Dependencies.INSTANCE.getPreferences();
    }

    /** A first run from the launcher: registration with the server, then the main screen. */
    protected static MainActivity registeredMain() {
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Host.launchNextStarted();
        Host.waitFor(() -> preferences().getSensor() != null);
        return (MainActivity) Host.launchNextStarted();
    }
}
