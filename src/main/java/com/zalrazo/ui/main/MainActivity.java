/*
 * Hosts the main screen: a toolbar, a navigation drawer and one content container whose child is
 * swapped as the user moves between pages. onCreate builds a MainPresenter from shared
 * dependencies and starts it. The presenter then calls back through MainContract.View: first
 * initView, then setActionsListener, then a show method for the saved page. Drawer taps become
 * ViewActionsListener calls, and the presenter answers with the matching show method. Each show
 * method goes through showView, so a page is built only when it differs from the one on screen.
 * The drawer toggle is created inside initView and used by the later lifecycle callbacks.
 */
package com.zalrazo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.managers.AndroidPermissionManager;
import com.zalrazo.managers.AndroidServiceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.alerts.AlertsView;
import com.zalrazo.ui.dialogs.RateDialog;
import com.zalrazo.ui.dialogs.WhatsNewDialog;
import com.zalrazo.ui.notificationfeed.NotificationFeedView;
import com.zalrazo.ui.quakes.bookmarked.BookmarkedQuakesView;
import com.zalrazo.ui.quakes.list.QuakeListView;
import com.zalrazo.ui.quakes.map.QuakeMapView;
import com.zalrazo.ui.sensor.SensorView;
import com.zalrazo.ui.sensormap.SensorMapView;
import com.zalrazo.ui.simulator.list.SimulatorListView;
import com.zalrazo.utils.ViewUtils;

public class MainActivity extends AbsActivity implements MainContract.View {
    /**
     * Found in initToolbar and handed to every page it creates, so each page works with the same
     * toolbar.
     */
    @NonNull
    private Toolbar toolbar;
    /**
     * Content container that holds only the current page; it is looked up in initNavigation, so
     * showView works only after initView has run.
     */
    @NonNull
    private FrameLayout viewHolder;
    @NonNull
    private NavigationView navigationView;
    /**
     * Null until initNavigation runs inside initView; onPostCreate, onOptionsItemSelected and
     * onConfigurationChanged all dereference it.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set by the presenter through setActionsListener; the drawer handler and the permission
     * dialog call it, so it must be set before the user can tap anything.
     */
    @NonNull
    MainContract.ViewActionsListener actionsListener;
    /**
     * Kept so onDestroy can stop the presenter and release its subscriptions.
     */
    private MainPresenter presenter;

    /**
     * Null until the first showView call; showView compares against it to avoid rebuilding the
     * page already on screen.
     */
    @Nullable
    private NavigationViewId activeViewId;

    /**
     * Defers page construction so showView builds a page only when it will actually be shown.
     */
    private interface ViewCreator {
        View createView();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.d("onCreate");

        // The activity itself is passed as the view; startPresenting either builds the UI through
        // initView or opens registration and leaves this screen.
        presenter = new MainPresenter(
                this,
                AndroidNavigator.newInstance(this),
                Dependencies.INSTANCE.getPreferences(),
                AndroidPermissionManager.newInstance(this),
                AndroidServiceManager.newInstance(this),
                Dependencies.INSTANCE.getQuakesRepository(),
                Dependencies.INSTANCE.getEventBus());

        presenter.startPresenting();
    }

    @Override
    protected void onDestroy() {
        logger.d("onDestroy");

        // Stopped before super.onDestroy so the presenter's Rx subscriptions are dropped and no
        // theme or permission callback reaches a destroyed activity.
        presenter.stopPresenting();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after state restore so the toolbar icon matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle consumes taps on the toolbar's navigation button to open or close the drawer;
        // any other item falls through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its drawable after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void initView() {
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.navigation);

        // The toolbar must be found first because initNavigation binds the drawer toggle to it.
        initToolbar();
        initNavigation();
    }

    @Override
    public void setActionsListener(@NonNull MainContract.ViewActionsListener listener) {
        this.actionsListener = listener;
    }

    @Override
    public void showAlertView() {
        // Every show method follows this pattern: a lambda that builds the page and gives it the
        // shared toolbar, passed to showView with the page's id.
        showView(NavigationViewId.ALERT_VIEW, () -> {
            AlertsView alertsView = new AlertsView(MainActivity.this);
            alertsView.setToolbar(toolbar);
            return alertsView;
        });
    }

    @Override
    public void showRecentListView() {
        showView(NavigationViewId.RECENT_LIST_VIEW, () -> {
            QuakeListView quakeListView = new QuakeListView(MainActivity.this);
            quakeListView.setToolbar(toolbar);
            return quakeListView;
        });
    }

    @Override
    public void showRecentMapView() {
        showView(NavigationViewId.RECENT_MAP_VIEW, () -> {
            QuakeMapView quakeMapView = new QuakeMapView(MainActivity.this);
            quakeMapView.setToolbar(toolbar);
            return quakeMapView;
        });
    }

    @Override
    public void showBookmarkedQuakesView() {
        showView(NavigationViewId.BOOKMARKED_QUAKES, () -> {
            BookmarkedQuakesView bookmarkedQuakesView = new BookmarkedQuakesView(MainActivity.this);
            bookmarkedQuakesView.setToolbar(toolbar);
            return bookmarkedQuakesView;
        });
    }

    @Override
    public void showSimulatorView() {
        showView(NavigationViewId.SIMULATOR_VIEW, () -> {
            SimulatorListView simulatorListView = new SimulatorListView(MainActivity.this);
            simulatorListView.setToolbar(toolbar);
            return simulatorListView;
        });
    }

    @Override
    public void showNotificationFeedView() {
        showView(NavigationViewId.NOTIFICATION_FEED_VIEW, () -> {
            NotificationFeedView notificationFeedView = new NotificationFeedView(MainActivity.this);
            notificationFeedView.setToolbar(toolbar);
            return notificationFeedView;
        });
    }

    @Override
    public void showSensorView() {
        showView(NavigationViewId.SENSOR_VIEW, () -> {
            SensorView sensorView = new SensorView(MainActivity.this);
            sensorView.setToolbar(toolbar);
            return sensorView;
        });
    }

    @Override
    public void showSensorMapView() {
        showView(NavigationViewId.SENSOR_MAP, () -> {
            SensorMapView sensorMapView = new SensorMapView(MainActivity.this);
            sensorMapView.setToolbar(toolbar);
            return sensorMapView;
        });
    }

    @Override
    public void showLocationPermissionExplanationDialog() {
        // Only the positive button forwards to the presenter, which starts the system permission
        // request; both buttons dismiss the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_warning_dialog_title)
                .setMessage(R.string.main_warning_dialog_description)
                .setPositiveButton(R.string.main_warning_dialog_ok,
                        (dialog, which) -> {
                            actionsListener.onShowLocationPermissionDialogClicked();
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.main_warning_dialog_cancel,
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void showRateDialog() {
        new RateDialog(this).show();
    }

    @Override
    public void showWhatsNewDialog() {
        new WhatsNewDialog(this).show();
    }

    @Override
    public void setNavigationItemChecked(@NonNull NavigationViewId id) {
        // Highlights the drawer item for the given page, using the enum's mapping to menu ids.
        navigationView.setCheckedItem(id.toMenuItemId());
    }

    @Override
    public void reload() {
        // recreate destroys and rebuilds the activity, so onDestroy stops this presenter and
        // onCreate builds a fresh one, which starts again from the saved page.
        recreate();
    }

    private void showView(@NonNull NavigationViewId newViewId, @NonNull ViewCreator creator) {
        // On the first call activeViewId is null, so equals returns false and the page is built;
        // tapping the page already shown, e.g. Alerts while Alerts is visible, does nothing.
        if (!newViewId.equals(activeViewId)) {
            // The page is built before the container is cleared and the id is updated, so if
            // construction throws, the old page and activeViewId stay as they were.
            final View view = creator.createView();
            activeViewId = newViewId;
            viewHolder.removeAllViews();
            viewHolder.addView(view);
        }
    }

    private void initNavigation() {
        final DrawerLayout drawer = ViewUtils.findById(this, R.id.drawerLayout);
        // The toggle ties the drawer to the toolbar's navigation button; the two string ids are
        // its accessibility descriptions for opening and closing.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.main_alerts, R.string.main_alerts);

        drawerToggle.setDrawerArrowDrawable(new DrawerArrowDrawable(this));
        // Registered as a drawer listener so the arrow drawable follows the drawer as it slides.
        drawer.addDrawerListener(drawerToggle);
        viewHolder = ViewUtils.findById(this, R.id.viewHolder);

        navigationView = ViewUtils.findById(this, R.id.navigationView);

        // Each known menu id maps to exactly one listener call; an id not listed calls nothing but
        // still closes the drawer.
        navigationView.setNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.alertsView:
                    actionsListener.onAlertsClicked();
                    break;
                case R.id.recentListView:
                    actionsListener.onRecentListClicked();
                    break;
                case R.id.recentMapView:
                    actionsListener.onRecentMapClicked();
                    break;
                case R.id.bookmarkedQuakes:
                    actionsListener.onBookmarkedQuakesClicked();
                    break;
                case R.id.sensorView:
                    actionsListener.onSensorClicked();
                    break;
                case R.id.sensorMapView:
                    actionsListener.onSensorMapClicked();
                    break;
                case R.id.simulatorView:
                    actionsListener.onSimulatorClicked();
                    break;
                case R.id.notificationFeedView:
                    actionsListener.onNotificationFeedClicked();
                    break;
                case R.id.supportDevelopment:
                    actionsListener.onSupportDevelopmentClicked();
                    break;
                case R.id.settings:
                    actionsListener.onSettingsClicked();
                    break;
                case R.id.feedback:
                    actionsListener.onFeedbackClicked();
                    break;
                case R.id.about:
                    actionsListener.onAboutClicked();
                    break;
                case R.id.debug:
                    actionsListener.onDebugClicked();
                    break;
            }

            // The drawer closes after every tap, including entries that open other screens;
            // returning true marks the tapped item as selected.
            drawer.closeDrawer(GravityCompat.START);
            return true;
        });
    }

    private void initToolbar() {
        toolbar = ViewUtils.findById(this, R.id.toolbar);
    }
}
