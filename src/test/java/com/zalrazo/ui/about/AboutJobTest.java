/*
 * Opens the About screen from the main screen's drawer and checks the text it shows. It also
 * checks that each link opens the expected page or screen. It checks that the support item starts
 * the donation page only when a browser is installed. Started activities are read one at a time
 * from Robolectric's queue.
 */
package com.zalrazo.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.ui.faq.FaqActivity;
import com.zalrazo.ui.feedback.FeedbackActivity;
import com.zalrazo.ui.main.MainActivity;

import org.junit.Test;

public class AboutJobTest extends AppTest {

    @Test
    public void aboutShowsTheSensorAndLeadsToTheWebsiteFeedbackFaqAndSupport() {
        // Installs a browser so that the view intents for web pages can be resolved.
        Host.installBrowser();
        MainActivity main = registeredMain();
        drawer(main).performIdentifierAction(R.id.about, 0);
        AboutActivity about = (AboutActivity) Host.launchNextStarted();
        // The sensor line shows the host id held in preferences.
        assertEquals("Sensor ID: " + preferences().getSensor().getHostId(), text(about, R.id.sensorView));
        assertEquals("Version 3.8.5", text(about, R.id.versionView));

        about.findViewById(R.id.websiteView).performClick();
        // Each click must be followed by exactly one started activity, because nextStarted removes
        // the intent it returns.
        assertEquals(Host.app().getString(R.string.about_url), nextStarted().getDataString());
        about.findViewById(R.id.sendFeedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        about.findViewById(R.id.faq).performClick();
        assertEquals(FaqActivity.class.getName(), nextStarted().getComponent().getClassName());
        about.findViewById(R.id.contribution).performClick();
        assertEquals(Host.app().getString(R.string.donate_url), nextStarted().getDataString());
    }

    @Test
    public void supportDevelopmentOpensTheSupportPageWhereABrowserIs() {
        MainActivity main = registeredMain();
        drawer(main).performIdentifierAction(R.id.supportDevelopment, 0);
        // With no browser installed, the support item starts nothing.
        assertNull(nextStarted());

        Host.installBrowser();
        drawer(main).performIdentifierAction(R.id.supportDevelopment, 0);
        // After a browser is installed, the same item opens the donation address as a view intent.
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Host.app().getString(R.string.donate_url), page.getDataString());
    }

    private static Menu drawer(MainActivity main) {
        // Returns the menu of the navigation drawer; its items are triggered directly instead of
        // tapped.
        return ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
    }

    private static Intent nextStarted() {
        // Returns and removes the oldest activity intent that has not been read yet; returns null
        // when none is left.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
