/*
 * Tests first-run registration against the test server. A success saves the token and connection
 * settings and opens the main screen. A server error is shown and retried by tapping it. A retry
 * that spans an activity recreation must start the main screen a single time.
 */
package com.zalrazo.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;

public class RegistrationTest extends AppTest {

    @Test
    public void firstRunRegistersWithTheServerAndOpensTheMainScreen() {
        MainActivity main = registeredMain();
        assertNotNull(main.findViewById(R.id.drawerLayout));
        assertNotNull(preferences().getMeta().getToken());
        assertEquals(5672, preferences().getMeta().getRabbitMeta().getPort());
    }

    @Test
    public void aServerErrorIsShownAndTappingItRetries() throws Exception {
        Host.stopServer();
        RegistrationActivity registration = (RegistrationActivity) Host.launch(
                RegistrationActivity.createIntent(Host.app()));
        TextView error = registration.findViewById(R.id.tv_error_message);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(Host.app().getString(R.string.reg_server_error_message), error.getText().toString());
        // A failed registration stores no sensor, so the retry below is the first attempt to save
        // one.
        assertNull(preferences().getSensor());

        startServer();
        // Tapping the error text retries. The saved sensor marks success, and the error must be
        // hidden again.
        error.performClick();
        Host.waitFor(() -> preferences().getSensor() != null);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aRetryRotatedWhileItRunsOpensTheMainScreenOnce() throws Exception {
        Host.stopServer();
        RegistrationActivity registration = (RegistrationActivity) Host.launch(
                RegistrationActivity.createIntent(Host.app()));
        Host.waitFor(() -> registration.findViewById(R.id.tv_error_message).getVisibility() == View.VISIBLE);
        startServer();
        registration.findViewById(R.id.tv_error_message).performClick();
        // Only the new screen's registration answers
        RegistrationActivity rotated = (RegistrationActivity) Host.recreate(registration);
        Host.waitFor(rotated::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // No second start is queued, so the main screen was opened exactly once.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
