/*
 * Debug screen that binds to SensorModeService while started, shows its requirement states
 * (network, power, location, motion and battery level) in check boxes and a text, and lets the
 * user set the battery level requirement with a seek bar. States arrive from two sources: one
 * direct read right after the bind completes, and RequirementsStatesEvent from the event bus,
 * observed on the main thread between onStart and onStop. Two buttons push the stored sensor to
 * the sensors repository or start DebugSendTriggerService, each only when the network is
 * available. Binding and the bus subscription are made in onStart and released in onStop.
 */
package com.zalrazo.ui.debug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Sensor;
import com.zalrazo.evenbus.events.RequirementsStatesEvent;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.service.DebugSendTriggerService;
import com.zalrazo.service.sensor.SensorModeService;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.Converter;
import com.zalrazo.utils.ViewUtils;

import rx.Subscription;

public class DebugActivity extends AbsActivity {

    /**
     * The views below are assigned in initView and written by updateRequirementsStates.
     */
    SeekBar seekBar;
    CheckBox cbWifiConnected;
    CheckBox cbPowerConnected;
    CheckBox cbLocationRetrieved;
    CheckBox cbMotionNotDetected;
    TextView tvBatteryLevel;

    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; every call on
     * sensorModeService is guarded by it.
     */
    boolean bound;
    SensorModeService sensorModeService;

    private Preferences prefs;
    private AndroidDeviceManager deviceManager;
    private Subscription requirementsSubscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, DebugActivity.class);
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        // The cast needs the service to return its LocalBinder, which holds only when it runs in
        // this process.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to SensorModeService, cast the IBinder and get the service instance
            SensorModeService.LocalBinder binder = (SensorModeService.LocalBinder) service;
            sensorModeService = binder.getService();
            bound = true;

            // Dividing by the double 100.00 avoids integer division: progress 35 gives 0.35f,
            // where 35 / 100 would give 0.
            sensorModeService.setBatteryLevelRequirement((float) (seekBar.getProgress() / 100.00));
            sensorModeService.registerRequirementsUpdate();

            // Fills the screen at once from the service so it need not wait for a bus event;
            // getBatteryLevel 80 shows as "80%".
            updateRequirementsStates(
                    sensorModeService.isNetworkRequirementSatisfied(),
                    sensorModeService.isPowerSatisfied(),
                    sensorModeService.isLocationRequirementSatisfied(),
                    sensorModeService.isMotionRequirementSatisfied(),
                    sensorModeService.getBatteryLevel() + "%");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the stale service reference stays but is no longer used
            // because every call checks bound.
            bound = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug);
        prefs = Dependencies.INSTANCE.getPreferences();
        // Used only for the network checks behind the two buttons.
        deviceManager = AndroidDeviceManager.newInstance(this);

        initToolbar();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bind to SensorModeService
        Intent intent = SensorModeService.createIntent(this);
        // BIND_AUTO_CREATE creates the service if it is not already running, so onServiceConnected
        // follows asynchronously.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Bus updates keep the check boxes current while the activity is started; errors are only
        // logged.
        requirementsSubscription = Dependencies.INSTANCE.getEventBus()
                .observe(RequirementsStatesEvent.class)
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(event -> {
                    updateRequirementsStates(
                            event.isNetworkRequirementSatisfied(),
                            event.isPowerRequirementSatisfied(),
                            event.isLocationRequirementSatisfied(),
                            event.isMotionRequirementSatisfied(),
                            event.getBatteryLevel() + "%");
                }, RxUtils.logErrorAction());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering happens only if the bind has completed; the binding made in onStart is
        // released either way, also while still connecting or after the service disconnected.
        if (bound) {
            sensorModeService.unregisterRequirementsUpdate();
            bound = false;
        }
        unbindService(mConnection);

        // Stops bus updates along with the binding, matching what onStart set up.
        RxUtils.unsubscribe(requirementsSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the trigger service on every destroy, whether or not sendTrigger ever started it.
        DebugSendTriggerService.stop(this);
    }

    /**
     * The motionNotDetected box is fed from isMotionRequirementSatisfied; batteryLevel is shown as
     * given, already with its percent sign.
     */
    void updateRequirementsStates(boolean networkSatisfied, boolean powerSatisfied,
                                  boolean locationSatisfied, boolean motionNotDetected,
                                  String batteryLevel) {
        cbWifiConnected.setChecked(networkSatisfied);
        cbPowerConnected.setChecked(powerSatisfied);
        cbLocationRetrieved.setChecked(locationSatisfied);
        cbMotionNotDetected.setChecked(motionNotDetected);
        tvBatteryLevel.setText(batteryLevel);
    }

    /**
     * Sends the stored sensor, converted to an update DTO, with the stored meta and the sensor's
     * host id; the outcome is shown as a toast on the main thread, and nothing is sent when
     * offline.
     */
    void updateSensor() {
        if (deviceManager.isNetworkAvailable()) {
            Sensor sensor = prefs.getSensor();
            Dependencies.INSTANCE.getSensorsRepository()
                    .updateSensor(Converter.toSensorUpdateDTO(sensor), prefs.getMeta(), sensor.getHostId())
                    .observeOn(RxUtils.schedulerMainThread())
                    .subscribeOn(RxUtils.schedulerIO())
                    .subscribe(registration ->
                                    Toast.makeText(this,
                                            getString(R.string.debug_sensor_updated), Toast.LENGTH_SHORT).show(),
                            e -> Toast.makeText(this,
                                    getString(R.string.debug_sensor_not_updated),
                                    Toast.LENGTH_SHORT).show());
        } else {
            Toast.makeText(this, getString(R.string.debug_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        View btnUpdateSensor = ViewUtils.findById(this, R.id.updateSensor);
        btnUpdateSensor.setOnClickListener(v -> updateSensor());

        View btnSendTrigger = ViewUtils.findById(this, R.id.sendTrigger);
        btnSendTrigger.setOnClickListener(v -> sendTrigger());

        seekBar = ViewUtils.findById(this, R.id.sb_battery_level_requirement);
        TextView tvBatteryLevelRequirement = ViewUtils.findById(this, R.id.tv_batter_level_requirement);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label, as "35 %" for progress 35; changes made in
                // code leave it as it was.
                if (fromUser) {
                    tvBatteryLevelRequirement.setText(progress + " %");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Before the service connects there is none to tell; onServiceConnected pushes the
                // bar's value then.
                if (bound) {
                    sensorModeService.setBatteryLevelRequirement((float) (seekBar.getProgress() / 100.00));
                }
            }
        });

        cbWifiConnected = ViewUtils.findById(this, R.id.cb_connected_wifi);
        cbPowerConnected = ViewUtils.findById(this, R.id.cb_power_connected);
        cbLocationRetrieved = ViewUtils.findById(this, R.id.cb_location_retrieved);
        cbMotionNotDetected = ViewUtils.findById(this, R.id.cb_motion_not_detected);
        tvBatteryLevel = ViewUtils.findById(this, R.id.tv_batter_level);

    }

    /**
     * The toolbar's navigation icon closes the screen.
     */
    private void initToolbar() {
        Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * The toast confirms only that the service was started, not that a trigger reached the server.
     */
    void sendTrigger() {
        if (deviceManager.isNetworkAvailable()) {
            DebugSendTriggerService.start(this);
            Toast.makeText(this, getString(R.string.debug_trigger_sent), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.debug_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

}
