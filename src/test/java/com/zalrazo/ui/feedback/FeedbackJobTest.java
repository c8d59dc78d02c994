/*
 * Fills in and sends the feedback form on the screen opened from the drawer. On success, the
 * screen finishes, a toast confirms, and the test server stores the name, e-mail, message and host
 * id. Bad input sets errors on the input layouts. A failed send keeps the screen open, stores
 * nothing and leaves no errors.
 */
package com.zalrazo.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.server.ZalrazoServer;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackJobTest extends AppTest {

    @Test
    public void feedbackIsSentToTheServer() {
        FeedbackActivity feedback = openFeedback();
        fill(feedback, "Ana", "ana@example.org", "The simulator is great");
        feedback.findViewById(R.id.send).performClick();
        // The screen finishes only after a successful send.
        Host.waitFor(feedback::isFinishing);
        assertEquals(Host.app().getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());

        JsonObject message = ZalrazoServer.contactMessages().get(0);
        assertEquals("Ana", message.get("name").getAsString());
        assertEquals("ana@example.org", message.get("email").getAsString());
        assertEquals("The simulator is great", message.get("message").getAsString());
        // The host id is sent as a string, so the number is compared as text.
        assertEquals(String.valueOf(preferences().getSensor().getHostId()), message.get("host_id").getAsString());
    }

    @Test
    public void anEmptyMessageOrBadEmailIsRefusedAndAFailedSendKeepsTheForm() {
        FeedbackActivity feedback = openFeedback();
        // An e-mail with no dot after the domain and a message of only spaces both count as
        // invalid.
        fill(feedback, "Ana", "ana@example", "  ");
        feedback.findViewById(R.id.send).performClick();
        assertEquals("Enter a valid e-mail address", error(feedback, R.id.emailInputLayout));
        assertEquals("Enter a message", error(feedback, R.id.messageInputLayout));

        // With the server down, valid input is accepted but the send fails.
        Host.stopServer();
        fill(feedback, "Ana", "ana@example.org", "Hello");
        feedback.findViewById(R.id.send).performClick();
        Host.waitFor(() -> Host.app().getString(R.string.feedback_not_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertTrue(ZalrazoServer.contactMessages().isEmpty());
        // Concatenating both errors gives an empty string only if neither layout shows an error.
        assertEquals("", error(feedback, R.id.emailInputLayout) + error(feedback, R.id.messageInputLayout));
    }

    private FeedbackActivity openFeedback() {
        MainActivity main = registeredMain();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.feedback, 0);
        return (FeedbackActivity) Host.launchNextStarted();
    }

    private static void fill(FeedbackActivity feedback, String name, String email, String message) {
        ((EditText) feedback.findViewById(R.id.name)).setText(name);
        ((EditText) feedback.findViewById(R.id.email)).setText(email);
        ((EditText) feedback.findViewById(R.id.message)).setText(message);
    }

    private static String error(FeedbackActivity feedback, int id) {
        CharSequence error = ((TextInputLayout) feedback.findViewById(id)).getError();
        // A layout with no error gives null, which is read as an empty string.
        return error == null ? "" : error.toString();
    }
}
