/*
 * Drives the about screen. startPresenting logs the screen view, pushes the stored sensor's host
 * id to the view and registers itself as the view's listener. Each click callback maps to one
 * navigator call. It holds no subscriptions, so stopping needs no cleanup.
 */
package com.zalrazo.ui.about;

import com.zalrazo.Analytics;
import com.zalrazo.navigator.Navigator;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.ui.abs.AbsPresenter;

public class AboutPresenter implements AbsPresenter, AboutContract.ViewActionsListener {
    private final Analytics analytics;
    private final Navigator navigator;
    private final AboutContract.View view;
    private final Preferences preferences;

    public AboutPresenter(AboutContract.View view, Navigator navigator, Preferences preferences,
                          Analytics analytics) {
        this.view = view;
        this.navigator = navigator;
        this.preferences = preferences;
        this.analytics = analytics;
    }

    @Override
    public void startPresenting() {
        analytics.logContentView(Analytics.SCREEN_ABOUT);
        // The host id is turned into text with String.valueOf, so an id such as 42 becomes "42"
        // inside the about_sensor_id string.
        view.setSensorId(String.valueOf(preferences.getSensor().getHostId()));
        view.setActionsListener(this);
    }

    @Override
    public void stopPresenting() {
        // do nothing
    }

    @Override
    public void onWebsiteClicked(String url) {
        navigator.intentWebBrowser(url);
    }

    @Override
    public void onSendFeedbackClicked() {
        navigator.openFeedbackScreen();
    }

    @Override
    public void onBackClicked() {
        navigator.exitFromCurrentScreen();
    }

    @Override
    public void onFAQClicked() {
        navigator.openFaqScreen();
    }

    @Override
    public void onContributionClicked() {
        navigator.openSupportDevelopmentScreen();
    }
}
