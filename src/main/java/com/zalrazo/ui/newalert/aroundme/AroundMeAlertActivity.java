/*
 * Hosts the screen where the user turns sound for around-me alerts on or off, and forwards every
 * toolbar and switch event to the presenter it builds in onCreate. The presenter only registers
 * itself as actionsListener in startPresenting, so the click handlers set up here work only once
 * onStart has run. On destroy, stopPresenting passes the pending sensor upload subscription to
 * RxUtils.unsubscribe.
 */
package com.zalrazo.ui.newalert.aroundme;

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

public class AroundMeAlertActivity extends AbsActivity implements AroundMeAlertContract.View {

    private SwitchView switchSound;
    private AroundMeAlertPresenter presenter;
    private AroundMeAlertContract.ViewActionsListener actionsListener;

    /**
     * Builds a plain explicit intent with no extras, because the presenter reads the sensor from
     * preferences rather than from the intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AroundMeAlertActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_me_alert);
        // The presenter gets this activity as its view, plus navigation, network checks, shared
        // preferences and the sensors repository.
        presenter = new AroundMeAlertPresenter(this,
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
        // Runs on every start, so returning to the screen re-reads the stored flag and resets the
        // switch, which drops a toggle that was never saved with Done.
        presenter.startPresenting();
    }

    @Override
    protected void onDestroy() {
        presenter.stopPresenting();
        super.onDestroy();
    }

    @Override
    public void setActionsListener(final AroundMeAlertContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override
    public void setSoundSwitchViewChecked(boolean checked) {
        switchSound.setCheckedSilent(checked);
    }

    private void initToolbar() {
        final Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.inflateMenu(R.menu.around_me_alert_menu);
        toolbar.setNavigationOnClickListener(view -> actionsListener.onBackClicked());
        // Returns false for every item, Done included, so the event is never reported as consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.action_done == item.getItemId()) {
                actionsListener.onDoneClicked();
            }
            return false;
        });
    }

    private void initView() {
        switchSound = ViewUtils.findById(this, R.id.switchSound);
        // Each toggle passes the new checked state, where checked means sound on.
        switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            actionsListener.onSoundClicked(isChecked);
        });
    }
}
