/*
 * Builds the sensor screen as a vertical layout and acts as the passive view for a
 * SensorPresenter, which is created and started each time the view attaches and stopped when it
 * detaches. Clicks on the status text, info icon and zoom buttons go to the presenter. The
 * presenter's callbacks push samples into the graph, peaks into a spring-driven magnitude pulse
 * and the Mercalli scale, and detected triggers into the list and the wait-window banner. Two
 * local service bindings share connection flags, so the sensor-mode on/off state reaches the quake
 * detection service whichever of the two connects first.
 */
package com.zalrazo.ui.sensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Trigger;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.preferences.AndroidPreferences;
import com.zalrazo.service.quakedetection.QuakeDetectionService;
import com.zalrazo.service.sensor.SensorModeService;
import com.zalrazo.utils.ViewUtils;

import java.util.ArrayList;

public class SensorView extends LinearLayout implements SensorContract.View {

    /**
     * Drives the spring that animates the magnitude status wave; one spring is created per view
     * instance.
     */
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private final Context context;

    TextView lastMagnitude;
    GraphViewContainer graphViewContainer;
    RecyclerView triggersList;
    TriggersAdapter triggersAdapter;
    WaitWindowView waitWindowView;
    MercalliScale mercalliScale;
    SensorPresenter presenter;
    AppCompatImageButton zoomIn;
    AppCompatImageButton zoomOut;

    private Toolbar toolbar;
    private TextView tvSensorModeState;
    private Spring springMagnitudeScale;
    SensorModeService sensorModeService;

    QuakeDetectionService quakeDetectionService;
    SensorContract.ViewActionsListener actionsListener;

    /**
     * Set by the connection callbacks and cleared on unbind or disconnect. Outside those
     * callbacks, they guard every use of the service references, which stay assigned after a
     * disconnect.
     */
    boolean boundToSensorModeService;
    boolean boundToQuakeDetectionService;

    private final ServiceConnection sensorModeServiceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder service) {
            boundToSensorModeService = true;
            sensorModeService = ((SensorModeService.LocalBinder)service).getService();
            // Tells the service that a sensor view holds it, then shows its current on/off state.
            // updateSensorModeState also forwards that state to the quake service if that service
            // is already bound.
            sensorModeService.setIsSensorViewBound(true);
            updateSensorModeState(sensorModeService.isSensorModeTurnedOn());
        }

        @Override public void onServiceDisconnected(ComponentName className) {
            boundToSensorModeService = false;
        }
    };

    private final ServiceConnection quakeDetectionServiceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder service) {
            boundToQuakeDetectionService = true;
            quakeDetectionService = ((QuakeDetectionService.LocalBinder) service).getService();

            // Covers the case where the sensor-mode service connected first by pushing its state
            // here; the opposite order is handled in updateSensorModeState.
            if (boundToSensorModeService) {
                quakeDetectionService.setSensorModeEnabled(sensorModeService.isSensorModeTurnedOn());
            }
        }

        @Override public void onServiceDisconnected(ComponentName className) {
            boundToQuakeDetectionService = false;
        }
    };

    public SensorView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new presenter is built on every attach, so the click lambdas set in initView only
        // reach a presenter once the view has been attached.
        presenter = new SensorPresenter(
                this,
                Dependencies.INSTANCE.getSensorEventBus(),
                Dependencies.INSTANCE.getEventBus(),
                Dependencies.INSTANCE.getAnalytics(),
                AndroidDeviceManager.newInstance(context),
                new AndroidPreferences(context)
        );
        presenter.startPresenting();

        // setToolbar must have been called before attaching, because initToolbar dereferences the
        // stored toolbar.
        initToolbar();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also stops the wait-window countdown timers, so they no longer update or animate the
        // banner after detach.
        presenter.stopPresenting();

        waitWindowView.unregisterSubscriptions();
    }

    private void initView() {
        // Inflates the layout into this view itself, so the findViewById lookups below search its
        // children. The magnitude status and the trigger list are set up first, but they depend
        // only on the inflated layout.
        inflate(getContext(), R.layout.sensor_view, this);
        setOrientation(VERTICAL);

        initMagnitudeStatusView();
        initTriggersList();

        lastMagnitude = findViewById(R.id.last_magnitude);
        graphViewContainer = findViewById(R.id.graph_view);
        waitWindowView = findViewById(R.id.wait_window_view);
        mercalliScale = findViewById(R.id.view_mercalli_scale);
        tvSensorModeState = findViewById(R.id.tv_sensor_mode_state);

        tvSensorModeState.setOnClickListener(v -> presenter.onStatusClicked());

        ViewUtils.findById(this, R.id.infoIcon)
            .setOnClickListener(v -> presenter.onStatusClicked());

        zoomIn = findViewById(R.id.btn_zoom_in_graph_view);
        zoomIn.setOnClickListener(v -> presenter.onZoomInClicked());

        zoomOut = findViewById(R.id.btn_zoom_out_graph_view);
        zoomOut.setOnClickListener(v -> presenter.onZoomOutClicked());
    }

    private void initTriggersList() {
        triggersList = findViewById(R.id.triggers_list);
        // Tells RecyclerView that its own size does not change with the item count, so adding
        // triggers does not resize the list itself.
        triggersList.setHasFixedSize(true);
        triggersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter keeps this empty list and prepends each new trigger to it.
        triggersAdapter = new TriggersAdapter(context, new ArrayList<>());
        triggersList.setAdapter(triggersAdapter);
    }

    private void initMagnitudeStatusView() {
        AppCompatImageView magnitudeStatus = findViewById(R.id.magnitude_status);
        // The drawable receives half the image size in pixels and is set as the image view's
        // background.
        final MagnitudeStatusDrawable magnitudeStatusDrawable = new MagnitudeStatusDrawable(
                getResources().getDimensionPixelOffset(R.dimen.magnitude_status_image_size) / 2,
                getContext()
        );
        //noinspection deprecation
        magnitudeStatus.setBackgroundDrawable(magnitudeStatusDrawable);
        // Each peak sets the spring's end value. When the spring comes to rest, the listener below
        // sets the end back to 0, so the wave pulses out to the peak and then eases back.
        springMagnitudeScale = mSpringSystem.createSpring();
        springMagnitudeScale.addListener(new SimpleSpringListener() {
            @Override public void onSpringUpdate(Spring spring) {
                // Clamps to [0, HIGH_MAGNITUDE_EDGE], then maps piecewise: values above
                // MIDDLE_MAGNITUDE_EDGE span MEDIUM_THRESHOLD..1, and lower values span
                // DEFAULT_MAGNITUDE_STATUS..MEDIUM_THRESHOLD. For example, a value halfway between
                // the middle and high edges gives a scale halfway between MEDIUM_THRESHOLD and 1,
                // and anything above the high edge gives 1.
                double currentValue = SpringUtil.clamp(spring.getCurrentValue(), 0,
                        LayerView.HIGH_MAGNITUDE_EDGE);
                float waveScale = (float)(currentValue > LayerView.MIDDLE_MAGNITUDE_EDGE
                        ? SpringUtil.mapValueFromRangeToRange(currentValue,
                                LayerView.MIDDLE_MAGNITUDE_EDGE, LayerView.HIGH_MAGNITUDE_EDGE,
                                MagnitudeStatusDrawable.MEDIUM_THRESHOLD, 1f)
                        : SpringUtil.mapValueFromRangeToRange(currentValue, 0f,
                                LayerView.MIDDLE_MAGNITUDE_EDGE,
                                MagnitudeStatusDrawable.DEFAULT_MAGNITUDE_STATUS,
                                MagnitudeStatusDrawable.MEDIUM_THRESHOLD));

                magnitudeStatusDrawable.setWaveScale(waveScale);
            }

            @Override public void onSpringAtRest(Spring spring) {
                // Also runs when the spring rests at 0, where it leaves the spring where it is.
                spring.setEndValue(0);
            }
        });
    }

    @Override public void setActionListener(SensorContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override public void bindToSensorModeService() {
        // BIND_AUTO_CREATE creates the service if needed; the service itself arrives later through
        // sensorModeServiceConnection.
        context.bindService(SensorModeService.createIntent(context), sensorModeServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override public void bindToQuakeDetectionService() {
        context.bindService(QuakeDetectionService.createIntentForSensorView(context), quakeDetectionServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override public void unbindFromSensorModeService() {
        // The flag guard keeps unbindService from being called for a connection that is not
        // registered, which would throw.
        if (boundToSensorModeService) {
            // Before the binding is released, the service is asked to start quake detection on its
            // own and is told that no sensor view is bound any more.
            sensorModeService.tryToStartQuakeDetectionService();
            sensorModeService.setIsSensorViewBound(false);
            context.unbindService(sensorModeServiceConnection);
            boundToSensorModeService = false;
        }
    }

    @Override public void unbindFromQuakeDetectionService() {
        if (boundToQuakeDetectionService) {
            // The quake detection service is stopped outright, not just unbound.
            quakeDetectionService.stopSelf();
            context.unbindService(quakeDetectionServiceConnection);
            boundToQuakeDetectionService = false;
        }
    }

    @Override public void updateSensorModeState(boolean turnedOn) {
        if (turnedOn) {
            tvSensorModeState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sensor_status_active, 0, 0, 0);
        } else {
            tvSensorModeState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sensor_status_inactive, 0, 0, 0);
        }

        // Keeps the quake service in step with the displayed state when that service is already
        // bound.
        if (boundToQuakeDetectionService) {
            quakeDetectionService.setSensorModeEnabled(turnedOn);
        }
    }

    @Override public void addDetectedTrigger(long tapDateInMillis, float magnitude) {
        // The adapter puts the trigger at the top of the list, and the banner counts it toward its
        // short and long waiting windows.
        triggersAdapter.addTrigger(new Trigger(tapDateInMillis, magnitude));
        waitWindowView.triggerDetected();
    }

    @Override public void showLocationAvailabilityDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_location_avl_title)
                .setMessage(R.string.dialog_location_avl_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK and Cancel report to actionsListener, which must be set through
                    // setActionListener first; the neutral button only closes the dialog.
                    actionsListener.onLocationAvailabilityDialogOkClicked();

                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    actionsListener.onLocationAvailabilityDialogDisableClicked();

                    dialog.dismiss();
                })
                .setNeutralButton(R.string.dialog_location_avl_neutral_action, (dialog, which) -> {
                    dialog.dismiss();
                })
        .create()
        .show();
    }

    @Override public void openLocationSettingsScreen() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opens the system location settings screen using the context this view was created with.
        context.startActivity(intent);
    }

    @Override public void addSensorSample(float value) {
        graphViewContainer.addSample(value);
    }

    @Override public void setGraphMaxValue(float maxValue) {
        graphViewContainer.setMaxValue(maxValue);
    }

    @Override public void setEnabledZoomIn(boolean enabled) {
        // The buttons' enabled flags are the only zoom state kept here, and the is...Enabled
        // methods read them back.
        zoomIn.setEnabled(enabled);
    }

    @Override public boolean isZoomOutEnabled() {
        return zoomOut.isEnabled();
    }

    @Override public void setEnabledZoomOut(boolean enabled) {
        zoomOut.setEnabled(enabled);
    }

    @Override public boolean isZoomInEnabled() {
        return zoomIn.isEnabled();
    }

    @Override public void addSensorPeakSample(float value) {
        // The fast peak path moves the spring toward the new value and shows it as text; the slow
        // path below only updates the Mercalli scale.
        springMagnitudeScale.setEndValue(value);
        lastMagnitude.setText(context.getString(R.string.sensor_trigger_magnitude, value));
    }

    @Override public void addSensorPeakSampleSlow(float value) {
        mercalliScale.setPeakValue(value);
    }

    @Override public void showSensorExplanationDialog() {
        new SensorExplanationDialog(getContext()).show();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.sensor_toolbar_title);
        // Removes all existing menu items from the toolbar.
        toolbar.getMenu().clear();
    }
}
