/*
 * Screen for building and running a quake simulation. It shows the chosen locations, magnitude,
 * distance and felt strength, and draws markers and an expanding circle on a Google map. Nearly
 * every tap is forwarded to the actions listener stored by setActionsListener, and the
 * SimulatorContract.View methods update the screen. Two Handlers run separate loops on the main
 * thread: one grows the circle every 200 ms and reports each radius through onSimulationUpdate,
 * and the other ticks the recording clock each second. googleMap is set only once loadMap's
 * callback runs, so the marker, circle and screenshot methods depend on the map being ready.
 */
package com.zalrazo.ui.simulator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Simulator;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidLocationManager;
import com.zalrazo.managers.AndroidPermissionManager;
import com.zalrazo.managers.AndroidPlayServices;
import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.dialogs.MagnitudeSimulatorDialog;
import com.zalrazo.ui.dialogs.ShareQuakeDialog;
import com.zalrazo.ui.quakes.RichterScaleFormatter;
import com.zalrazo.ui.simulator.historical.NewQuakeDialog;
import com.zalrazo.utils.BitmapUtils;
import com.zalrazo.utils.ColorUtils;
import com.zalrazo.utils.DistanceFormatter;
import com.zalrazo.utils.InterfaceManager;
import com.zalrazo.utils.ScreenRecorder;
import com.zalrazo.utils.ScreenshotHelper;
import com.zalrazo.utils.TextUtils;
import com.zalrazo.utils.TimeUtils;
import com.zalrazo.utils.UnitUtils;
import com.zalrazo.utils.ViewUtils;

import rx.Observable;

public class SimulatorActivity extends AbsActivity implements SimulatorContract.View {

    /**
     * Key under which createIntent stores the simulator as Gson JSON; getSimulatorFromExtras reads
     * it back.
     */
    private static final String EXTRAS_SIMULATOR = "EXTRAS_SIMULATOR";
    /**
     * The circle animation and the recording clock have separate handlers, so
     * removeCallbacksAndMessages(null) on one leaves the other loop running.
     */
    Handler handler;
    Handler recordingHandler;
    CircleRunnable circleRunnable;
    VideoRunnable recordingRunnable;
    /**
     * Set only when an expand or collapse animation ends, so a tap during the 250 ms animation
     * still sees the previous state.
     */
    boolean mapViewExpanded;

    /**
     * Null until onMapReady in loadMap assigns it.
     */
    GoogleMap googleMap;
    /**
     * Replaced on each drawQuakeCircleOnMap; CircleRunnable stops its loop while this is null.
     */
    Circle quakeCircle;

    /**
     * Every click handler set in initView and initToolbar calls into this listener, so it must be
     * set before the user can interact.
     */
    SimulatorContract.ViewActionsListener actionsListener;

    View magnitude;
    View mapViewHolder;
    TextView recordingTextView;

    private Toolbar toolbar;
    private TextView userLocationDescription;
    private TextView quakeLocationDescription;
    private Marker quakeMarker;
    private Marker userMarker;
    private TextView distanceView;
    private TextView timeView;
    private TextView magnitudeValue;
    private Button simulate;
    private Button stopRecordButton;
    private Button shareButton;
    private TextView richterTitle;
    private TextView richterDescription;
    private ProgressDialog progressDialog;
    private LinearLayout recordingView;
    private SimulatorPresenter presenter;
    private ScreenRecorder screenRecorder;

    /**
     * Carries no simulator extra, so getSimulatorFromExtras returns null for this intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SimulatorActivity.class);
    }

    public static Intent createIntent(Context context, Simulator simulator) {
        Intent intent = new Intent(context, SimulatorActivity.class);
        intent.putExtra(EXTRAS_SIMULATOR, new Gson().toJson(simulator));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, toolbar and handlers are set up before the presenter is created and started, so
        // any View method called from then on finds them in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulator);
        initView();
        initToolbar();

        handler = new Handler();
        recordingHandler = new Handler();
        recordingRunnable = new VideoRunnable();

        presenter = new SimulatorPresenter(
                this,
                AndroidDeviceManager.newInstance(this),
                AndroidPermissionManager.newInstance(this),
                AndroidLocationManager.newInstance(this),
                AndroidServiceManager.newInstance(this),
                AndroidPlayServices.newInstance(this),
                AndroidNavigator.newInstance(this),
                Dependencies.INSTANCE.getSimulatorRepository(),
                Dependencies.INSTANCE.getPreferences(),
                Dependencies.INSTANCE.getEventBus(),
                Dependencies.INSTANCE.getAnalytics());
        presenter.startPresenting();
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the activity's own teardown runs.
        presenter.stopPresenting();
        super.onDestroy();
    }

    @Override
    public void setActionsListener(SimulatorContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override
    public void showNoInternetError() {
        Toast.makeText(this, getText(R.string.common_no_internet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGpsIsNotAvailableToast() {
        Toast.makeText(this, getText(R.string.simulator_no_gps), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSimulatorNotDeletedToast() {
        Toast.makeText(this, getText(R.string.simulator_not_deleted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLocationLoadingError() {
        Toast.makeText(this, getText(R.string.common_loading_location_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLocationLoadingDialog() {
        // progressDialog holds only the most recently shown dialog, and that is the one
        // hideProgressDialog dismisses.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.common_retrieving_location));
        progressDialog.setCancelable(false);
    }

    @Override
    public void showSavingSimulatorDialog() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.simulator_saving_simulator));
        progressDialog.setCancelable(false);
    }

    @Override
    public void showUserLocation(String location) {
        userLocationDescription.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        userLocationDescription.setText(location);
    }

    @Override
    public void hideProgressDialog() {
        // Guards against a hide request made before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMagnitudeDialog() {
        new MagnitudeSimulatorDialog(this)
                .show((magnitude) -> {
                    actionsListener.onMagnitudeItemSelected(magnitude);
                });
    }

    @Override
    public void showQuakeTypeDialog() {
        new NewQuakeDialog(this)
                .show((type) -> {
                    actionsListener.onQuakeTypeSelected(type);
                });
    }

    @Override
    public void showQuakeLocation(String location) {
        quakeLocationDescription.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        quakeLocationDescription.setText(location);
    }

    @Override
    public void showEmptyUserLocationError() {
        userLocationDescription.setText(getString(R.string.simulator_your_location_desc));
        userLocationDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryRed));
    }

    @Override
    public void showEmptyQuakeLocationError() {
        quakeLocationDescription.setText(getString(R.string.simulator_quake_location_desc));
        quakeLocationDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryRed));
    }

    @Override
    public void showMagnitude(float magnitude) {
        RichterScaleFormatter.RichterScale richterScale = new RichterScaleFormatter(this).getRichterScale(magnitude);
        magnitudeValue.setText(getString(R.string.simulator_magnitude, magnitude));
        richterTitle.setText(richterScale.getTitle());
        richterDescription.setText(richterScale.getDescription());

        GradientDrawable drawable = (GradientDrawable)
                ContextCompat.getDrawable(this, R.drawable.circle_red).mutate();
        drawable.setColor(ColorUtils.getColorFromMagnitude(magnitude, this));
        magnitudeValue.setBackground(drawable);
    }

    @Override
    public void showSimulatorNotSavedToast() {
        Toast.makeText(this, getText(R.string.simulator_not_saved_simulator), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDistance(double distanceKM) {
        // The distance is formatted according to the user's saved settings.
        String distance = DistanceFormatter.formatDistance(Dependencies.INSTANCE.getPreferences().getSettings(), distanceKM, this);
        String distanceText = getString(R.string.simulator_distance_km, distance);
        distanceView.setText(TextUtils.fromHtml(distanceText));
        distanceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFeelText(long time, double acceleration) {

        // Below this level only the not-felt text is shown, and the arrival time is left out.
        if (acceleration < 0.0017) {
            timeView.setText(getString(R.string.simulator_not_felt));
            timeView.setVisibility(View.VISIBLE);
            return;
        }

        // The first range that matches picks the wording; for example, 0.02 falls in the first
        // range and reads as light, while 0.5 matches none and reads as severe.
        String text = acceleration >= 0.0017 && acceleration < 0.039 ? getString(R.string.simulator_feel_lightly) :
                acceleration >= 0.0039 && acceleration < 0.092 ? getString(R.string.simulator_feel_moderately) :
                        acceleration >= 0.0092 && acceleration < 0.34 ? getString(R.string.simulator_feel_strongly) : getString(R.string.simulator_feel_severely);
        // The chosen wording and the arrival time, formatted from milliseconds, are combined into
        // one HTML string.
        String feelText = getString(R.string.simulator_feel_text, text, TimeUtils.simulatorTime(time, this));
        timeView.setText(TextUtils.fromHtml(feelText));
        timeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDeleteAction() {
        // The delete item belongs to the menu that initToolbar inflates.
        MenuItem delete = toolbar.getMenu().findItem(R.id.action_delete);
        delete.setVisible(true);
    }

    @Override
    public void showUserLocationMarker(double lat, double lng) {
        LatLng position = new LatLng(lat, lng);
        // Repeat calls move the existing marker; a marker is added only the first time, which
        // needs googleMap to be set.
        if (userMarker != null) {
            userMarker.setPosition(position);
        } else {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.fromDrawable(
                    ContextCompat.getDrawable(this, R.drawable.ic_person_pin_green)));
            userMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(icon)
                    .position(position));
        }
        // The camera is refitted after each move so both markers stay in view.
        zoomCameraToQuakeAndLocation();
    }

    @Override
    public void showQuakeLocationMarker(double lat, double lng) {
        LatLng position = new LatLng(lat, lng);
        // Repeat calls move the same quake marker, which drawQuakeCircleOnMap also uses as the
        // circle's center.
        if (quakeMarker != null) {
            quakeMarker.setPosition(position);
        } else {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.fromDrawable(
                    ContextCompat.getDrawable(this, R.drawable.ic_location_on_red)));
            quakeMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(icon)
                    .position(position));
        }
        zoomCameraToQuakeAndLocation();
    }

    private void zoomCameraToQuakeAndLocation() {
        // Both callers set a marker before calling this, so the builder always gets at least one
        // point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (userMarker != null) {
            builder.include(userMarker.getPosition());
        }
        if (quakeMarker != null) {
            builder.include(quakeMarker.getPosition());
        }

        LatLngBounds bounds = builder.build();
        // The fit uses zero padding, so a single zoom-out after the fit leaves space around the
        // markers; if the animation is cancelled, no zoom-out happens.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public Simulator getSimulatorFromExtras() {
        String string = getIntent().getStringExtra(EXTRAS_SIMULATOR);
        // A missing or empty extra gives null.
        return android.text.TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, Simulator.class);
    }

    @Override
    public void startSimulation(double maxRadiusKM, double quakeSpeedKmPerSec) {
        // Each run starts a new runnable with its radius at 0, and it is posted at once.
        circleRunnable = new CircleRunnable(maxRadiusKM, quakeSpeedKmPerSec);
        handler.post(circleRunnable);
    }

    @Override
    public void stopSimulation() {
        if (handler != null) {
            // Clears all pending steps of the circle loop; onSimulationFinished is not called on
            // this path.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void loadMap(SimulatorContract.OnMapLoadedCallback listener) {
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map is stored before any map-loaded callback can fire, so the listener sees
                // googleMap already set.
                SimulatorActivity.this.googleMap = googleMap;
                InterfaceManager.configureMapTheme(googleMap, SimulatorActivity.this);
                // The listener runs only when the map has finished loading, later than onMapReady.
                googleMap.setOnMapLoadedCallback(listener::onMapLoaded);
            }
        });
    }

    @Override
    public void setSimulateButtonEnable(boolean enable) {
        simulate.setEnabled(enable);
    }

    @Override
    public void showShareDialog() {
        ShareQuakeDialog dialog = new ShareQuakeDialog(this);
        // The video option is offered only on API 21 and above, matching the version checks made
        // around screenRecorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.showVideoOption(true);
        }
        dialog.show(new ShareQuakeDialog.Listener() {
            @Override
            public void onTextSelected() {
                actionsListener.onShareTextClicked();
            }

            @Override
            public void onImageSelected() {
                actionsListener.onShareImageClicked();
            }

            @Override
            public void onVideoSelected() {
                actionsListener.onShareVideoClicked();
            }
        });
    }

    @Override
    public void showTakingScreenshotError() {
        Toast.makeText(this, R.string.share_screenshot_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showVideoRecordingError() {
        // Hides the recording indicator that startVideoRecording showed.
        recordingView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.video_recording_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the recorder only on API 21+ and only when a recorder exists, before
        // the default handling runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (screenRecorder != null) {
                screenRecorder.onActivityResult(resultCode, requestCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startVideoRecording() {
        // A new recorder is made for each recording; errors go to the actions listener, which may
        // hide the indicator through showVideoRecordingError.
        screenRecorder = new ScreenRecorder(this, new ScreenRecorder.Listener() {
            @Override
            public void onStart() {
                // The elapsed-time ticker starts only when the recorder reports that it started,
                // not when recording is requested, and counts from 0 for each recording.
                recordingRunnable.time = 0L;
                SimulatorActivity.this.recordingHandler.post(recordingRunnable);
            }

            @Override
            public void onError() {
                actionsListener.onVideoRecordingError();
            }
        });
        screenRecorder.startRecording();
        // The indicator appears at once, while its clock begins counting only in onStart.
        recordingView.setVisibility(View.VISIBLE);
    }

    @Override
    public Uri stopVideoRecording() {
        if (recordingHandler != null) {
            // Stops the elapsed-time ticker so it no longer updates after the recording ends.
            recordingHandler.removeCallbacksAndMessages(null);
        }
        recordingView.setVisibility(View.GONE);
        // startVideoRecording must have run first, or screenRecorder is null.
        return screenRecorder.stopRecording();
    }

    @Override
    public void showStopRecordingButton() {
        stopRecordButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStopRecordingButton() {
        stopRecordButton.setVisibility(View.GONE);
    }

    @Override
    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideShareButton() {
        shareButton.setVisibility(View.GONE);
    }

    @Override
    public void stopRecordingIfNeed() {
        // Only the recorder is stopped here; the ticker and the indicator are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (screenRecorder != null) {
                screenRecorder.stopRecording();
            }
        }
    }

    @Override
    public Observable<Uri> takeScreenshot() {
        // Captures the content view below the status bar; the toolbar height goes to the helper
        // along with the map.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        return new ScreenshotHelper(rootView, googleMap).captureMapScreen(toolbar.getHeight());
    }

    @Override
    public void drawQuakeCircleOnMap(float magnitude, double maxRadius) {
        if (quakeCircle != null) {
            // Removes the previous circle so only one is on the map.
            quakeCircle.remove();
        }
        if (quakeMarker != null) {
            int strokeWidth = (int) getResources().getDimension(R.dimen.value_1dp);
            // The circle is drawn at full radius, and CircleRunnable then sets it back to 0 and
            // grows it. For example, maxRadius 12 km becomes a radius of 12000 m here.
            quakeCircle = googleMap.addCircle(new CircleOptions()
                    .center(quakeMarker.getPosition())
                    .radius(UnitUtils.kmToMeters(maxRadius))
                    .strokeWidth(strokeWidth)
                    .strokeColor(ColorUtils.getColorFromMagnitude(magnitude, this))
                    .fillColor(ColorUtils.getTransparentColorFromMagnitude(magnitude, this)));
        }
    }

    @Override
    public void showStopButton() {
        simulate.setText(getString(R.string.simulator_stop));
    }

    @Override
    public void showSimulateButton() {
        simulate.setText(getString(R.string.simulator_simulate));
    }

    private void initView() {
        // These three rows only report their taps; the listener decides what to do.
        ViewUtils.<View>findById(this, R.id.userLocation).setOnClickListener((v) -> actionsListener.onUserLocationClicked());
        ViewUtils.<View>findById(this, R.id.quakeLocation).setOnClickListener((v) -> actionsListener.onQuakeLocationClicked());
        ViewUtils.<View>findById(this, R.id.useCurrentLocation).setOnClickListener((v) -> actionsListener.onUseCurrentLocationClicked());
        shareButton = ViewUtils.findById(this, R.id.share);
        shareButton.setOnClickListener((v) -> actionsListener.onShareClicked());
        stopRecordButton = ViewUtils.findById(this, R.id.stopRecording);
        stopRecordButton.setOnClickListener((v) -> actionsListener.onStopVideoClicked());
        simulate = ViewUtils.findById(this, R.id.simulate);
        simulate.setOnClickListener((v) -> actionsListener.onSimulateClicked());
        magnitude = ViewUtils.findById(this, R.id.magnitude);
        magnitude.setOnClickListener((v) -> actionsListener.onMagnitudeClicked());
        userLocationDescription = ViewUtils.findById(this, R.id.userLocationDescription);
        quakeLocationDescription = ViewUtils.findById(this, R.id.quakeLocationDescription);
        recordingView = ViewUtils.findById(this, R.id.recordingView);
        recordingTextView = ViewUtils.findById(this, R.id.recordingTextView);
        // Shows the clock at zero before any recording runs.
        recordingTextView.setText(getString(R.string.video_recording_time, TimeUtils.recordingTime(0)));
        distanceView = ViewUtils.findById(this, R.id.distance);
        timeView = ViewUtils.findById(this, R.id.time);
        magnitudeValue = ViewUtils.findById(this, R.id.magnitudeValue);
        richterTitle = ViewUtils.findById(this, R.id.richterTitle);
        richterDescription = ViewUtils.findById(this, R.id.richterDescription);
        mapViewHolder = ViewUtils.findById(this, R.id.mapViewHolder);
        ImageView view = ViewUtils.findById(this, R.id.expandIcon);
        ViewUtils.<View>findById(this, R.id.expandIcon).setOnClickListener((v) -> {
            // The icon is swapped at once, but mapViewExpanded changes only when the animation
            // ends.
            if (mapViewExpanded) {
                view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_black));
                collapseMapView();

            } else {
                view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_black));
                expandMapView();
            }
        });
    }

    private void collapseMapView() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapViewHolder.getLayoutParams();
        // Animates the bottom margin from its current value back to 0 over 250 ms.
        ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(250L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                params.bottomMargin = value;
                // Margins take effect only after a layout pass, so one is requested on each frame.
                mapViewHolder.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mapViewExpanded = false;
            }
        });
        animator.start();
    }

    private void expandMapView() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapViewHolder.getLayoutParams();
        // The target margin is the negative of the gap between distanceView's top and the map
        // holder's height; for example, distanceView at y = 900 with a holder 600 px tall gives an
        // end of -300.
        int end = -(int) (distanceView.getY() - mapViewHolder.getHeight());
        ValueAnimator animator = ValueAnimator.ofInt(0, end);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(250L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                params.bottomMargin = value;
                // Each frame writes the animated margin and requests a layout so the change shows.
                mapViewHolder.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mapViewExpanded = true;
            }
        });
        animator.start();
    }

    private void initToolbar() {
        toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.inflateMenu(R.menu.simulator_menu);
        toolbar.setNavigationOnClickListener((v) -> actionsListener.onBackClicked());
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_white));
        // Maps menu item ids to listener calls; other ids are ignored.
        toolbar.setOnMenuItemClickListener((menuItem) -> {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    actionsListener.onDeleteClicked();
                    break;
                case R.id.action_done:
                    actionsListener.onDoneClicked();
                    break;
            }
            return false;
        });
    }

    /**
     * Grows the quake circle in real time. With steps every 200 ms there are 5 steps per second,
     * so at 3 km/s each step adds 3 / 5 = 0.6 km.
     */
    private class CircleRunnable implements Runnable {
        private final double maxRadius;
        private double curRadius;
        private final long animationTime;
        private final double kmPerAnimation;

        CircleRunnable(double maxRadiusKM, double quakeSpeedKmPerSec) {
            maxRadius = maxRadiusKM;
            animationTime = 200;
            double stepsPerSecond = 1000.0F / animationTime;
            kmPerAnimation = quakeSpeedKmPerSec / stepsPerSecond;
        }

        @Override
        public void run() {
            // For example, with maxRadius 1.5 km the circle is set to 0, 0.6 and 1.2 km, and the
            // updates report 0.6, 1.2 and 1.8. The next run finds 1.8 > 1.5 and finishes, so the
            // last update reports a radius just past the maximum.
            if (curRadius <= maxRadius && quakeCircle != null) {
                quakeCircle.setRadius(UnitUtils.kmToMeters(curRadius));
                curRadius = curRadius + kmPerAnimation;
                actionsListener.onSimulationUpdate(curRadius);
                // The loop reschedules itself until the radius passes the maximum or
                // stopSimulation clears the handler.
                handler.postDelayed(circleRunnable, animationTime);
            } else {
                // Also reached right away if the circle was never drawn, because no quake marker
                // existed.
                actionsListener.onSimulationFinished();
            }
        }
    }

    /**
     * Ticks once per second, showing elapsed recording time starting at 0. time is reset when a
     * recording starts, so a second recording counts from 0 again.
     */
    class VideoRunnable implements Runnable {

        /**
         * Elapsed time in milliseconds, increased by 1000 after each display.
         */
        long time = 0L;

        @Override
        public void run() {
            recordingTextView.setText(getString(R.string.video_recording_time, TimeUtils.recordingTime(time)));
            time += 1000;
            // Repeats until stopVideoRecording clears recordingHandler.
            recordingHandler.postDelayed(recordingRunnable, 1000);
        }
    }
}
