/*
 * Shows the about screen: the app version, the stored sensor's host id, and entries that open the
 * website, feedback, FAQ and support screens. onCreate binds the views, then builds an
 * AboutPresenter that fills in the sensor id and registers itself as the click listener. Each
 * click handler only forwards to that listener. onDestroy stops the presenter.
 */
package com.zalrazo.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.ViewUtils;

public class AboutActivity extends AbsActivity implements AboutContract.View {
    private AboutPresenter presenter;
    /**
     * Assigned by the presenter in startPresenting; the click lambdas read it when a click
     * arrives, not when they are created.
     */
    AboutContract.ViewActionsListener actionsListener;

    private TextView sensorView;

    /**
     * Builds an explicit intent for this activity, with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initToolbar();
        // Views must be bound before the presenter starts, because startPresenting calls
        // setSensorId, which writes into sensorView.
        initView();

        presenter = new AboutPresenter(this, AndroidNavigator.newInstance(this),
                Dependencies.INSTANCE.getPreferences(), Dependencies.INSTANCE.getAnalytics());
        presenter.startPresenting();
    }

    @Override
    protected void onDestroy() {
        presenter.stopPresenting();
        super.onDestroy();
    }

    @Override
    public void setActionsListener(AboutContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override
    public void setSensorId(String sensorId) {
        sensorView.setText(getString(R.string.about_sensor_id, sensorId));
    }

    private void initView() {
        sensorView = ViewUtils.findById(this, R.id.sensorView);
        TextView versionView = ViewUtils.findById(this, R.id.versionView);
        // The version shown is this fixed literal, not a value read from the installed package at
        // runtime.
        versionView.setText(getString(R.string.about_app_version, "3.8.5"));

        View websiteView = ViewUtils.findById(this, R.id.websiteView);
        websiteView.setOnClickListener(view -> actionsListener.onWebsiteClicked(getString(R.string.about_url)));

        View sendFeedback = ViewUtils.findById(this, R.id.sendFeedback);
        sendFeedback.setOnClickListener(view -> actionsListener.onSendFeedbackClicked());

        View faq = ViewUtils.findById(this, R.id.faq);
        faq.setOnClickListener(view -> actionsListener.onFAQClicked());

        View contribution = ViewUtils.findById(this, R.id.contribution);
        contribution.setOnClickListener(view -> actionsListener.onContributionClicked());
    }

    private void initToolbar() {
        Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        // Navigation icon presses go to the presenter, which leaves the screen through the
        // navigator.
        toolbar.setNavigationOnClickListener(view -> actionsListener.onBackClicked());

    }
}
