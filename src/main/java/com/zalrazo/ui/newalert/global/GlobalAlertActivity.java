/*
 * Hosts the screen where the user turns sound for global alerts on or off, and forwards toolbar
 * and switch events to the presenter created in onCreate. Because the presenter sets
 * actionsListener only in startPresenting, the handlers installed here depend on onStart having
 * run. On destroy, stopPresenting passes the pending upload subscription to RxUtils.unsubscribe.
 */
package com.zalrazo.ui.newalert.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.view.SwitchView;
import com.zalrazo.utils.ViewUtils;

public class GlobalAlertActivity extends AbsActivity implements GlobalAlertContract.View {

    private SwitchView switchSound;
    private GlobalAlertPresenter presenter;
    private GlobalAlertContract.ViewActionsListener actionsListener;

    /**
     * Builds an explicit intent without extras; the presenter reads the sensor from preferences.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GlobalAlertActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_alert);
        // This activity is the view; navigation, network checks, preferences and the sensors
        // repository come from platform helpers and Dependencies.
        presenter = new GlobalAlertPresenter(this,
                AndroidNavigator.newInstance(this),
                AndroidDeviceManager.newInstance(this),
                Dependencies.INSTANCE.getPreferences(),
                Dependencies.INSTANCE.getSensorsRepository());

        initToolbar();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so an unsaved toggle is replaced by the stored flag when the user
        // returns to the screen.
        presenter.startPresenting();
    }

    @Override
    protected void onDestroy() {
        presenter.stopPresenting();
        super.onDestroy();
    }

    @Override
    public void setActionsListener(final GlobalAlertContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override
    public void setSoundSwitchViewChecked(boolean checked) {
        switchSound.setCheckedSilent(checked);
    }

    private void initToolbar() {
        final Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.inflateMenu(R.menu.global_alert_menu);
        toolbar.setNavigationOnClickListener(view -> actionsListener.onBackClicked());
        // Returning false for each item means the click is never reported as consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.action_done == item.getItemId()) {
                actionsListener.onDoneClicked();
            }
            return false;
        });
    }

    private void initView() {
        switchSound = ViewUtils.findById(this, R.id.switchSound);
        // Passes the new checked state, where checked means sound on.
        switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            actionsListener.onSoundClicked(isChecked);
        });
    }
}
