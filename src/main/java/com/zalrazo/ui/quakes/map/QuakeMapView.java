/*
 * Shows earthquakes as clustered markers on a Google map, together with a toolbar menu, a list
 * button and a linear progress bar, and serves as the view side of the quake map presenter
 * contract. Attaching the view to a window builds and starts a QuakeMapPresenter, inserts a
 * MapFragment and, once the map arrives, themes it and calls onMapReady on the listener. Detaching
 * removes the fragment, stops the presenter and clears the map. User actions go to
 * actionsListener, and the presenter answers through the show and camera methods. setToolbar must
 * be called before the view is attached.
 */
package com.zalrazo.ui.quakes.map;

import android.app.FragmentManager;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Quake;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.dialogs.NearMeInfoSnackbar;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.view.LinearProgressView;
import com.zalrazo.utils.InterfaceManager;
import com.zalrazo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class QuakeMapView extends CoordinatorLayout implements QuakeMapContract.View {

  /**
   * Created on each attach and null before the first one, which onDetachedFromWindow checks.
   */
  private MapFragment fragment;
  private FragmentManager fragmentManager;
  private Toolbar toolbar;
  private LinearProgressView linearProgressView;

  /**
   * Null until getMapAsync delivers the map, and again after detach; showMarkers and the camera
   * methods assume it is set.
   */
  GoogleMap googleMap;
  /**
   * Read only when a callback fires, so it must be set through setActionListener before the map is
   * ready or anything is clicked.
   */
  QuakeMapContract.ViewActionsListener actionsListener;
  private QuakeMapPresenter presenter;

  public QuakeMapView(Context context) {
    super(context);
    initView();
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The view must be hosted by an AbsActivity, or this cast throws.
    AbsActivity activity = (AbsActivity) getContext();
    // A new presenter is built on every attach and paired with stopPresenting on detach.
    presenter = new QuakeMapPresenter(
        this,
        Dependencies.INSTANCE.getQuakesRepository(),
        AndroidNavigator.newInstance(activity),
        AndroidDeviceManager.newInstance(getContext()),
        Dependencies.INSTANCE.getPreferences(),
        Dependencies.INSTANCE.getEventBus(),
        Dependencies.INSTANCE.getAnalytics()
    );
    presenter.startPresenting();

    // Google map
    fragment = MapFragment.newInstance();
    fragmentManager = activity.getFragmentManager();
    // replace keeps one map in fragmentHolder across reattaches, and commitAllowingStateLoss does
    // not throw if the activity state was already saved.
    fragmentManager.beginTransaction()
        .replace(R.id.fragmentHolder, fragment)
        .commitAllowingStateLoss();
    // Attach the fragment right away before requesting the map
    fragmentManager.executePendingTransactions();
    // The map is stored and themed before the listener is told, so the presenter can use the
    // camera and markers from onMapReady on.
    fragment.getMapAsync(map -> {
      googleMap = map;
      InterfaceManager.configureMapTheme(googleMap, getContext());
      actionsListener.onMapReady();
    });

    // initToolbar dereferences toolbar, so a null toolbar here throws.
    initToolbar();
  }

  @Override public void onDetachedFromWindow() {
    AbsActivity activity = (AbsActivity) getContext();
    // No removal is issued while the activity is finishing or destroyed, since its fragments go
    // down with it.
    if (fragment != null && !activity.isFinishing() && !activity.isActivityDestroyed()) {
      fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
    presenter.stopPresenting();
    // Markers are dropped and the reference released; a later attach gets a fresh map.
    if (googleMap != null) {
      googleMap.clear();
      googleMap = null;
    }
    super.onDetachedFromWindow();
  }

  @Override public void setActionListener(QuakeMapContract.ViewActionsListener actionsListener) {
    this.actionsListener = actionsListener;
  }

  /**
   * Rebuilds everything on each call: clears the map and creates a new cluster manager, renderer
   * and info window adapter. It registers them as the map's listeners, replacing earlier ones,
   * then wraps each quake in a QuakeItem.
   */
  @Override public void showMarkers(List<Quake> quakeList) {
    googleMap.clear();
    // Units are read once per call, so info windows follow a changed setting only after the next
    // showMarkers.
    DistanceUnits distanceUnits =
        Dependencies.INSTANCE.getPreferences().getSettings().getDistanceUnits();

    ClusterManager<QuakeItem> clusterManager = new ClusterManager<>(getContext(), googleMap);
    QuakeClusterRenderer renderer = new QuakeClusterRenderer(
        getContext(),
        googleMap,
        clusterManager
    );
    QuakeMarkerAdapter markerAdapter = new QuakeMarkerAdapter(getContext(), renderer,
        distanceUnits);
    clusterManager.setRenderer(renderer);
    googleMap.setInfoWindowAdapter(markerAdapter);
    googleMap.setOnCameraIdleListener(clusterManager);
    googleMap.setOnMarkerClickListener(clusterManager);
    // The renderer maps the clicked marker back to its QuakeItem, which carries the quake.
    googleMap.setOnInfoWindowClickListener(item -> {
      Quake quake = renderer.getClusterItem(item).getQuake();
      actionsListener.onInfoWindowClicked(quake);
    });

    List<QuakeItem> items = new ArrayList<>();
    for (Quake quake : quakeList) {
      items.add(new QuakeItem(quake));
    }
    clusterManager.addItems(items);
    // Animating to the current position leaves the view where it is but ends in a camera-idle
    // event, which the cluster manager registered above uses to cluster the new items.
    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(googleMap.getCameraPosition()));
  }

  @Override public void showNoInternetError() {
    Toast.makeText(getContext(), R.string.quake_map_no_internet, Toast.LENGTH_SHORT).show();
  }

  @Override public void showLinearProgress() {
    linearProgressView.setVisibility(VISIBLE);
    linearProgressView.start();
  }

  @Override public void hideLinearProgress() {
    linearProgressView.stop();
    linearProgressView.setVisibility(GONE);
  }

  @Override public float getMapZoom() {
    return googleMap.getCameraPosition().zoom;
  }

  @Override public double getLatPosition() {
    return googleMap.getCameraPosition().target.latitude;
  }

  @Override public double getLngPosition() {
    return googleMap.getCameraPosition().target.longitude;
  }

  @Override public void setMapCameraPosition(float zoom, double latPosition, double lngPosition) {
    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
        new LatLng(latPosition, lngPosition),
        zoom
    ));
  }

  /**
   * Requires the host activity to be a MainActivity.
   */
  @Override public void showListView() {
    ((MainActivity) getContext()).showRecentListView();
  }

  @Override public void showNearMeInfoDialog() {
    // The snackbar's action triggers the same filter action as the toolbar's filter item.
    new NearMeInfoSnackbar(this).show(() -> actionsListener.onFilterClicked());
  }

  public void setToolbar(Toolbar toolbar) {
    this.toolbar = toolbar;
  }

  private void initToolbar() {
    toolbar.setOverflowIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_vert_white));
    toolbar.setTitle(R.string.quake_map_toolbar_title);
    // Clearing first stops menu items from earlier inflations piling up when the view is attached
    // again.
    toolbar.getMenu().clear();
    toolbar.inflateMenu(R.menu.quake_map_menu);
    toolbar.setOnMenuItemClickListener(item -> {
      switch (item.getItemId()) {
        case R.id.action_refresh:
          actionsListener.onRefreshClicked();
          break;
        case R.id.action_filter:
          actionsListener.onFilterClicked();
          break;
      }
      return false;
    });
  }

  private void initView() {
    inflate(getContext(), R.layout.quake_map_view, this);
    linearProgressView = ViewUtils.findById(this, R.id.linearProgressView);
    // The listener is looked up at click time, so it may be set after initView runs.
    ViewUtils.findById(this, R.id.btnList).setOnClickListener(v -> actionsListener.onListClicked());
  }

}
