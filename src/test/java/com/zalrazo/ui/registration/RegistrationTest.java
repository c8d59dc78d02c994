package com.zalrazo.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        assertNull(preferences().getSensor());

        startServer();
        error.performClick();
        Host.waitFor(() -> preferences().getSensor() != null);
        assertEquals(View.GONE, error.getVisibility());
    }
}
