/*
 * Renders one quake's details for QuakeDetailsPresenter and forwards user input to it. onCreate
 * binds the views and the toolbar, builds the presenter from the shared repositories and
 * per-activity Android managers, and starts it; onDestroy stops it. The quake arrives as Gson JSON
 * in the intent and is read back through getQuakeFromExtras. Toolbar items, share-dialog choices
 * and the unavailable-distance row all call the listener stored by setActionsListener. The map is
 * obtained asynchronously in loadMap, so the map and screenshot methods depend on that callback
 * having run.
 */
package com.zalrazo.ui.quakes.details;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Settings;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidLocationManager;
import com.zalrazo.managers.AndroidPermissionManager;
import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.dialogs.ShareQuakeDialog;
import com.zalrazo.ui.quakes.LocationFormatter;
import com.zalrazo.ui.quakes.QuakeMarker;
import com.zalrazo.ui.quakes.RichterScaleFormatter;
import com.zalrazo.ui.view.LinearProgressView;
import com.zalrazo.utils.ColorUtils;
import com.zalrazo.utils.DistanceFormatter;
import com.zalrazo.utils.InterfaceManager;
import com.zalrazo.utils.LocationUtils;
import com.zalrazo.utils.ScreenshotHelper;
import com.zalrazo.utils.TimeUtils;
import com.zalrazo.utils.ViewUtils;

import rx.Observable;

/**
 * One quake's details: the presenter decides, this class renders and forwards user input.
 */
public class QuakeDetailsActivity extends AbsActivity implements QuakeDetailsContract.View {

    /**
     * Extra key that createIntent writes and getQuakeFromExtras reads.
     */
    private static final String EXTRAS_QUAKE = "EXTRAS_QUAKE";
    /**
     * Map zoom on the quake: about a country's width around it.
     */
    private static final float MAP_ZOOM = 6f;

    /**
     * Null until setActionsListener runs; every click handler set up below dereferences it, so it
     * must be set before the user can act.
     */
    QuakeDetailsContract.ViewActionsListener actionsListener;
    /**
     * Null until the getMapAsync callback in loadMap runs; showPlaceOnMap and takeScreenshot use
     * it without a check.
     */
    GoogleMap googleMap;

    private Toolbar toolbar;
    private TextView magnitudeValue;
    private TextView richterTitle;
    private TextView richterDescription;
    private TextView timeView;
    private TextView depthView;
    private TextView locationView;
    private TextView distanceView;
    private LinearProgressView linearProgressView;
    /**
     * Replaced by each showLocationLoadingDialog call; hideLocationLoadingDialog dismisses only
     * the latest one.
     */
    private ProgressDialog progressDialog;
    private QuakeDetailsPresenter presenter;

    /**
     * The whole Quake is stored as a JSON string, so every field it needs must survive a Gson
     * round trip.
     */
    public static Intent createIntent(Context context, Quake quake) {
        Intent intent = new Intent(context, QuakeDetailsActivity.class);
        intent.putExtra(EXTRAS_QUAKE, new Gson().toJson(quake));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quake_details);
        initView();
        initToolbar();

        // Views and toolbar are bound before this, so any view call the presenter makes while
        // starting finds them ready.
        presenter = new QuakeDetailsPresenter(
                this,
                Dependencies.INSTANCE.getQuakesRepository(),
                Dependencies.INSTANCE.getBookmarkedQuakesRepository(),
                AndroidNavigator.newInstance(this),
                Dependencies.INSTANCE.getPreferences(),
                Dependencies.INSTANCE.getAnalytics(),
                AndroidPermissionManager.newInstance(this),
                AndroidLocationManager.newInstance(this),
                AndroidDeviceManager.newInstance(this),
                AndroidServiceManager.newInstance(this));
        presenter.startPresenting();
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, while the activity and its views still exist.
        presenter.stopPresenting();
        super.onDestroy();
    }

    @Override
    public Quake getQuakeFromExtras() {
        String json = getIntent().getStringExtra(EXTRAS_QUAKE);
        // A missing or empty extra gives null instead of a parse attempt.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Quake.class);
    }

    @Override
    public void setActionsListener(QuakeDetailsContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override
    public void loadMap(QuakeDetailsContract.OnMapLoadedCallback callback) {
        // The cast requires the layout's R.id.map to be a framework MapFragment, found through
        // getFragmentManager.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> {
            // Stored before the load callback is registered, so the map is set when the
            // presenter's onMapLoaded runs and places the quake.
            this.googleMap = googleMap;
            InterfaceManager.configureMapTheme(googleMap, this);
            googleMap.setOnMapLoadedCallback(callback::onMapLoaded);
        });
    }

    @Override
    public void setScreenTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void showMagnitude(float magnitude) {
        // The Richter title and description come from the same magnitude shown in the circle.
        RichterScaleFormatter.RichterScale richterScale = new RichterScaleFormatter(this).getRichterScale(magnitude);
        magnitudeValue.setText(getString(R.string.quake_map_magnitude, magnitude));
        richterTitle.setText(richterScale.getTitle());
        richterDescription.setText(richterScale.getDescription());

        // mutate gives this view its own drawable state, so recoloring does not affect other users
        // of the circle_red resource.
        GradientDrawable drawable = (GradientDrawable)
                ContextCompat.getDrawable(this, R.drawable.circle_red).mutate();
        // The fill color is derived from the magnitude, so a stronger quake gets a different
        // circle color.
        drawable.setColor(ColorUtils.getColorFromMagnitude(magnitude, this));
        magnitudeValue.setBackground(drawable);
    }

    @Override
    public void showTime(long time) {
        timeView.setText(TimeUtils.timeToString(time));
    }

    @Override
    public void showDepth(Double depth, Settings settings) {
        // A quake known only by id (from a push) has no depth until it is fetched
        depthView.setText(depth == null ? null
                : getString(R.string.quake_list_depth, DistanceFormatter.formatDistance(settings, depth, this)));
    }

    @Override
    public void showLocation(Double lat, Double lng) {
        locationView.setText(new LocationFormatter(this).getLocationString(lat, lng));
    }

    @Override
    public void showDistance(Double lat, Double lng, Double quakeLat, Double quakeLng, Settings settings) {
        // A null result, which the contract ties to a missing coordinate, selects the clickable
        // accent-colored "not available" state.
        Float distanceKm = LocationUtils.distanceBetweenKM(lat, lng, quakeLat, quakeLng);
        if (distanceKm == null) {
            distanceView.setText(R.string.quake_details_distance_not_available);
            distanceView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            distanceView.setOnClickListener(v -> actionsListener.onDistanceNotAvailableClicked());
        } else {
            String distance = DistanceFormatter.formatDistance(settings, distanceKm, this);
            distanceView.setText(getString(R.string.simulator_distance_to_quake, distance));
            distanceView.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
            // Removing the listener ends the request-location action once a distance is known.
            distanceView.setOnClickListener(null);
        }
    }

    @Override
    public void showPlaceOnMap(Double lat, Double lng, float magnitude) {
        LatLng position = new LatLng(lat, lng);
        // Clearing first keeps exactly one marker, even when this is called again.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(new QuakeMarker(this).createBitmap(magnitude)))
                .position(position));
        // moveCamera jumps without animation and centers the quake at MAP_ZOOM.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, MAP_ZOOM));
    }

    @Override
    public void showLinearProgress() {
        linearProgressView.setVisibility(View.VISIBLE);
        // The view is made visible before its animation starts, and hideLinearProgress stops it
        // before hiding it.
        linearProgressView.start();
    }

    @Override
    public void hideLinearProgress() {
        linearProgressView.stop();
        linearProgressView.setVisibility(View.GONE);
    }

    @Override
    public void showShareDialog() {
        // The text and image choices are forwarded to the presenter, which decides what to share.
        new ShareQuakeDialog(this).show(new ShareQuakeDialog.Listener() {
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
                // Not offered here: the dialog shows the video option only when asked to.
            }
        });
    }

    @Override
    public Observable<Uri> takeScreenshot() {
        // android.R.id.content is the window's content area, which excludes the system bars.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The map sits right below the toolbar.
        return new ScreenshotHelper(rootView, googleMap).captureMapScreen(toolbar.getHeight());
    }

    @Override
    public void showTakingScreenshotError() {
        Toast.makeText(this, R.string.share_screenshot_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAddBookmarkAction() {
        // These show and hide calls are always paired, so exactly one bookmark action is visible
        // at a time.
        toolbar.getMenu().findItem(R.id.action_add_bookmark).setVisible(true);
        toolbar.getMenu().findItem(R.id.action_remove_bookmark).setVisible(false);
    }

    @Override
    public void showRemoveBookmarkAction() {
        toolbar.getMenu().findItem(R.id.action_add_bookmark).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_remove_bookmark).setVisible(true);
    }

    @Override
    public void showAddedBookmarkSuccess() {
        Toast.makeText(this, R.string.quake_details_bookmark_added, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAddedBookmarkError() {
        Toast.makeText(this, R.string.quake_details_bookmark_not_added, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRemovedBookmarkSuccess() {
        Toast.makeText(this, R.string.quake_details_bookmark_removed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRemovedBookmarkError() {
        Toast.makeText(this, R.string.quake_details_bookmark_not_removed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLocationLoadingDialog() {
        // Not cancelable, so it stays until hideLocationLoadingDialog is called;
        // ProgressDialog.show displays it immediately.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.common_retrieving_location));
        progressDialog.setCancelable(false);
    }

    @Override
    public void hideLocationLoadingDialog() {
        // The null check covers a hide that arrives before any show.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLocationLoadingError() {
        Toast.makeText(this, R.string.common_loading_location_error, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        magnitudeValue = ViewUtils.findById(this, R.id.magnitudeValue);
        richterTitle = ViewUtils.findById(this, R.id.richterTitle);
        richterDescription = ViewUtils.findById(this, R.id.richterDescription);
        timeView = ViewUtils.findById(this, R.id.time);
        depthView = ViewUtils.findById(this, R.id.depth);
        locationView = ViewUtils.findById(this, R.id.location);
        distanceView = ViewUtils.findById(this, R.id.distance);
        linearProgressView = ViewUtils.findById(this, R.id.linearProgressView);
    }

    private void initToolbar() {
        toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.inflateMenu(R.menu.quake_details_menu);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_white));
        // The navigation icon does not finish the activity itself; closing is left to the
        // presenter.
        toolbar.setNavigationOnClickListener(v -> actionsListener.onBackClicked());
        toolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_share:
                    actionsListener.onShareClicked();
                    break;
                case R.id.action_add_bookmark:
                    actionsListener.onAddBookmarkClicked();
                    break;
                case R.id.action_remove_bookmark:
                    actionsListener.onRemoveBookmarkClicked();
                    break;
                case R.id.action_add_alert:
                    actionsListener.onAddAlertClicked();
                    break;
                case R.id.action_add_simulation:
                    actionsListener.onAddSimulatorClicked();
                    break;
            }
            // Every menu item is reported as handled, including ids that this switch does not
            // list.
            return true;
        });
    }
}
