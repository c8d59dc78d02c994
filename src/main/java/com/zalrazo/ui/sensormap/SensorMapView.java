/*
 * Android view for the sensor map screen, holding a map fragment, a flexbox grid of count cells, a
 * tappable location row and a total label. Attaching to a window configures the toolbar, then
 * builds and starts the presenter, adds a MapFragment and wires camera-idle events to the
 * presenter's listener. Detaching removes the fragment and stops the presenter. The presenter
 * calls back into the View methods to move the camera, fill the grid with counts coloured against
 * RED_SENSORS and ORANGE_SENSORS, and show dialogs and toasts.
 */
package com.zalrazo.ui.sensormap;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.managers.AndroidLocationManager;
import com.zalrazo.managers.AndroidPermissionManager;
import com.zalrazo.managers.AndroidPlayServices;
import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.InterfaceManager;
import com.zalrazo.utils.TextUtils;
import com.zalrazo.utils.Utils;
import com.zalrazo.utils.ViewUtils;

import java.util.List;

public class SensorMapView extends LinearLayout implements SensorMapContract.View {

    /**
     * Colour thresholds for a cell's count: below 60 is red, 60 to 159 is orange and 160 or more
     * is green, so 75 shows orange.
     */
    public static final int RED_SENSORS = 60;
    public static final int ORANGE_SENSORS = 160;

    private SensorMapPresenter presenter;
    /**
     * Both refer to the same presenter: map events go through actionsListener, which
     * startPresenting sets, while menu and click events call presenter directly.
     */
    private SensorMapContract.ViewActionsListener actionsListener;

    private FlexboxLayout flexbox;
    private View locationView;
    private ProgressBar progressBar;
    private TextView locationDescription;
    private TextView totalSensors;

    /**
     * Null until getMapAsync delivers the map, and null again after detach.
     */
    private GoogleMap googleMap;

    private Toolbar toolbar;

    /**
     * Set by animateCamera so the idle event that ends a programmatic move isn't reported as a
     * user pan; the idle listener clears it.
     */
    private boolean cameraMove;

    private FragmentManager fragmentManager;
    private MapFragment fragment;
    private ProgressDialog loadingDialog;

    public SensorMapView(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The toolbar must be set through setToolbar before attaching, and it is configured before
        // startPresenting because startPresenting toggles its menu items.
        initToolbar();

        final AbsActivity activity = (AbsActivity) getContext();
        presenter = new SensorMapPresenter(this, AndroidNavigator.newInstance(activity),
                AndroidPlayServices.newInstance(activity), AndroidDeviceManager.newInstance(activity),
                Dependencies.INSTANCE.getPreferences(), AndroidPermissionManager.newInstance(activity),
                AndroidLocationManager.newInstance(activity), AndroidServiceManager.newInstance(activity));
        // Runs before getMapAsync, so actionsListener is already set when the map callback uses
        // it.
        presenter.startPresenting();

        fragment = MapFragment.newInstance();
        fragmentManager = activity.getFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after the activity's state is
        // saved, and executePendingTransactions applies it at once.
        fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        fragment.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            // With zoom gestures off the user can only pan, and the zoom level comes from
            // animateCamera's bounds.
            this.googleMap.getUiSettings().setZoomGesturesEnabled(false);

            // Each idle event resets cameraMove; only an idle not preceded by animateCamera is
            // passed on as a user move, with the camera's centre as the new position.
            this.googleMap.setOnCameraIdleListener(() -> {
                if (!cameraMove) {
                    final LatLng latLng = this.googleMap.getCameraPosition().target;
                    actionsListener.onMapMoved(latLng.latitude, latLng.longitude);
                }
                cameraMove = false;
            });

            InterfaceManager.configureMapTheme(this.googleMap, getContext());

            actionsListener.onMapReady();
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        AbsActivity activity = (AbsActivity) getContext();
        if (fragment != null && !activity.isFinishing() && !activity.isActivityDestroyed()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Stopping saves the current position and cancels the grid request before the map is
        // cleared.
        presenter.stopPresenting();
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void animateCamera(double lat, double lng, int radius) {
        final LatLng latLng = new LatLng(lat, lng);

        googleMap.addCircle(new CircleOptions().center(latLng).radius(radius)).setVisible(false);

        // The bounds are the four points radius metres north, east, south and west of the centre,
        // so 25000 m spans a 50 km square.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(latLng, radius, 0))
                .include(SphericalUtil.computeOffset(latLng, radius, 90))
                .include(SphericalUtil.computeOffset(latLng, radius, 180))
                .include(SphericalUtil.computeOffset(latLng, radius, 270))
                .build();

        // Set before animating so the idle event at the end of this move is ignored.
        cameraMove = true;

        // Fitting the bounds into a square one screen width wide, with no padding, matches the
        // grid's row, which is also five cells of a fifth of the screen width.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, Utils.getScreenWidth(), Utils.getScreenWidth(), 0));
    }

    @Override
    public void setActionListener(SensorMapContract.ViewActionsListener presenter) {
        this.actionsListener = presenter;
    }

    @Override
    public void updateCells(List<Integer> sensors, int cellsCount) {
        // Cells are inflated only on the first call and reused afterwards, so cellsCount takes
        // effect only once.
        if (flexbox.getChildCount() == 0) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final int width = (int) Math.sqrt(cellsCount);
            // For example, √25 = 5 per row, so on a 1080 px wide screen each cell is 216 px
            // square.
            final int cellSize = Utils.getScreenWidth() / width;

            for (int i = 0; i < cellsCount; i++) {
                View cell = inflater.inflate(R.layout.sensor_map_item, flexbox, false);
                cell.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize));
                flexbox.addView(cell);
            }
        }

        for (int i = 0; i < flexbox.getChildCount(); i++) {
            final ViewGroup cell = (ViewGroup) flexbox.getChildAt(i);
            // A shorter list leaves the remaining cells with their previous text and colour.
            if (i < sensors.size()) {
                final int sensorNumber = sensors.get(i);

                ((TextView) cell.getChildAt(0)).setText(String.valueOf(sensorNumber));

                if (sensorNumber < RED_SENSORS) {
                    cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sensorMapRed));
                } else if (sensorNumber < ORANGE_SENSORS) {
                    cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sensorMapOrange));
                } else {
                    cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sensorMapGreen));
                }
            }
        }
    }

    @Override
    public void showCellsNumbers() {
        // Only the opposite action is offered: while numbers are shown the menu offers hide.
        toolbar.getMenu().findItem(R.id.action_show_sensors).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_hide_sensors).setVisible(true);

        // Each cell's first child is its count TextView.
        for (int i = 0; i < flexbox.getChildCount(); i++) {
            ((ViewGroup) flexbox.getChildAt(i)).getChildAt(0).setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideCellsNumbers() {
        toolbar.getMenu().findItem(R.id.action_show_sensors).setVisible(true);
        toolbar.getMenu().findItem(R.id.action_hide_sensors).setVisible(false);

        for (int i = 0; i < flexbox.getChildCount(); i++) {
            ((ViewGroup) flexbox.getChildAt(i)).getChildAt(0).setVisibility(GONE);
        }
    }

    @Override
    public void showLoading() {
        // An invisible location row takes no clicks, so the picker can't be opened while a load is
        // running.
        locationView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(1);
    }

    @Override
    public void hideLoading() {
        locationView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void showLocationAddress(String address) {
        locationDescription.setText(address);
    }

    @Override
    public void removeLocationAddress() {
        // Falls back to the default description text rather than leaving the label empty.
        locationDescription.setText(R.string.new_alert_location_desc);
    }

    @Override
    public void showNoInternetError() {
        Toast.makeText(getContext(), R.string.common_no_internet, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSensorLoadFailedToast() {
        Toast.makeText(getContext(), R.string.sensor_map_sensor_load_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLocationLoadingDialog() {
        Context context = getContext();
        // Not cancelable, so it stays until the presenter's finish or error callback calls
        // hideLocationLoadingDialog.
        loadingDialog = ProgressDialog.show(context, null, context.getString(R.string.common_retrieving_location));
        loadingDialog.setCancelable(false);
    }

    @Override
    public void hideLocationLoadingDialog() {
        // Stays null until showLocationLoadingDialog first runs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLocationLoadingError() {
        Toast.makeText(getContext(), R.string.common_loading_location_error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTotalNumberOfSensors(int total) {
        // The resource string takes the total as a format argument and is rendered as HTML.
        final String totalSensorsString = getResources().getString(R.string.sensor_map_total_number_of_sensors, total);
        totalSensors.setText(TextUtils.fromHtml(totalSensorsString));
    }

    @Override
    public void showInfoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.sensor_map_info_title)
                .setMessage(TextUtils.fromHtml(getContext().getString(R.string.sensor_map_info_text)))
                .setPositiveButton(R.string.common_OK, (di, i) -> di.dismiss()).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public void showShareDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.sensor_map_share_title)
                .setMessage(R.string.sensor_map_share_text)
                .setPositiveButton(R.string.common_OK, (di, i) -> presenter.onShareConfirmed())
                .setNegativeButton(R.string.common_CANCEL, (di, i) -> di.dismiss()).show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(),
                R.color.colorSecondaryText));
    }

    /**
     * Must be called before the view is attached, since onAttachedToWindow configures this
     * toolbar.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.sensor_map_toolbar_title);
        // Clearing first keeps a second attach from adding the menu items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.sensor_map_menu);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_vert_white));
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_info:
                    presenter.onInfoClicked();
                    break;
                case R.id.action_share:
                    presenter.onShareClicked();
                    break;
                case R.id.action_show_sensors:
                    presenter.onShowSensorsClicked();
                    break;
                case R.id.action_hide_sensors:
                    presenter.onHideSensorsClicked();
                    break;
                default:
                    break;
            }

            // Returning false reports the item as not consumed.
            return false;
        });
    }

    private void initView() {
        inflate(getContext(), R.layout.sensor_map_view, this);
        setOrientation(VERTICAL);

        flexbox = ViewUtils.findById(this, R.id.flexbox);

        locationView = ViewUtils.findById(this, R.id.location);
        // These listeners read presenter only when clicked, and presenter is created on attach,
        // after this constructor runs.
        locationView.setOnClickListener(v -> presenter.onPickPlaceClicked());
        progressBar = ViewUtils.findById(this, R.id.progressBar);
        locationDescription = ViewUtils.findById(this, R.id.locationDescription);
        totalSensors = ViewUtils.findById(this, R.id.totalSensors);

        ViewUtils.findById(this, R.id.useCurrentLocation)
                .setOnClickListener(v -> presenter.onUseCurrentLocationClicked());
    }
}
