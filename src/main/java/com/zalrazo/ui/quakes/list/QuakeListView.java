/*
 * Android view for the quake list screen, a CoordinatorLayout that builds its widgets in the
 * constructor and forwards their events to the actions listener. On each attach to a window it
 * creates a new presenter with dependencies from Dependencies.INSTANCE and starts it; the
 * presenter then calls setListener and pushes lists and states back through the View methods.
 * After starting, it configures the toolbar, which must have been given with setToolbar before
 * attach. Detaching stops the presenter, ending its subscriptions.
 */
package com.zalrazo.ui.quakes.list;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Quake;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.dialogs.NearMeInfoSnackbar;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.view.Divider;
import com.zalrazo.ui.view.LinearProgressView;
import com.zalrazo.utils.ViewUtils;

import java.util.List;

public class QuakeListView extends CoordinatorLayout implements QuakeListContract.View {

    private QuakesAdapter quakesAdapter;
    private QuakeListPresenter presenter;
    /**
     * Set by the presenter during startPresenting; the click lambdas in initView and initToolbar
     * read it only when an event fires.
     */
    private QuakeListContract.ViewActionsListener actionsListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private LinearProgressView linearProgressView;
    private Toolbar toolbar;

    public QuakeListView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void setListener(QuakeListContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;

        quakesAdapter.setListener(item -> this.actionsListener.onQuakeClicked(item));
    }

    @Override
    public void setQuakeList(List<Quake> list) {
        // Settings are read again on each update, so rows use the latest display settings.
        quakesAdapter.updateData(list, Dependencies.INSTANCE.getPreferences().getSettings());
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    @Override
    public void showNoInternetError() {
        Toast.makeText(getContext(), R.string.quake_list_no_internet, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hidePullToRefresh() {
        // Only turns the spinner off if it is running, so calling this after a non-pull refresh
        // does nothing.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showLinearProgress() {
        // The view is made visible before its animation starts, and on hiding the animation stops
        // before it disappears.
        linearProgressView.setVisibility(VISIBLE);
        linearProgressView.start();
    }

    @Override
    public void hideLinearProgress() {
        linearProgressView.stop();
        linearProgressView.setVisibility(GONE);
    }

    @Override
    public void showMapView() {
        ((MainActivity) getContext()).showRecentMapView();
    }

    @Override
    public void showNearMeInfoDialog() {
        // The snackbar's action opens the filter screen through the listener.
        new NearMeInfoSnackbar(this).show(() -> actionsListener.onFilterClicked());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The navigator needs an Activity, so this view must be hosted directly in one.
        Activity activity = (Activity) getContext();

        presenter = new QuakeListPresenter(
                this,
                Dependencies.INSTANCE.getQuakesRepository(),
                AndroidDeviceManager.newInstance(getContext()),
                Dependencies.INSTANCE.getPreferences(),
                AndroidNavigator.newInstance(activity),
                Dependencies.INSTANCE.getEventBus(),
                Dependencies.INSTANCE.getAnalytics()
        );
        // Presenter first, then toolbar: the toolbar's click handler relies on the listener that
        // startPresenting sets.
        presenter.startPresenting();
        initToolbar();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stopping before super detaches ends the presenter's subscriptions so they do not update
        // a detached view.
        presenter.stopPresenting();

        super.onDetachedFromWindow();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    private void initToolbar() {
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_vert_white));
        toolbar.setTitle(R.string.quake_list_toolbar_title);
        // Clearing before inflating keeps repeated attaches from adding the menu items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.quake_list_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_refresh:
                    actionsListener.onRefreshClicked();
                    break;
                case R.id.action_filter:
                    actionsListener.onFilterClicked();
                    break;
            }
            // Returns false for every item, refresh and filter included.
            return false;
        });
    }

    private void initView() {
        // Inflates the layout into this view itself, so the lookups below find their children
        // inside it.
        inflate(getContext(), R.layout.quake_list_view, this);

        RecyclerView recyclerView = ViewUtils.findById(this, R.id.quakeList);

        quakesAdapter = new QuakesAdapter();
        recyclerView.setAdapter(quakesAdapter);
        // Fixed size lets RecyclerView skip relayout of itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(Divider.createDivider(getContext()));

        swipeRefreshLayout = ViewUtils.findById(this, R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Pull-to-refresh goes to the listener, which the presenter handles like the refresh menu
        // item.
        swipeRefreshLayout.setOnRefreshListener(() -> actionsListener.onPullToRefresh());

        emptyView = ViewUtils.findById(this, R.id.emptyView);
        linearProgressView = ViewUtils.findById(this, R.id.linearProgressView);

        ViewUtils.findById(this, R.id.btnMap).setOnClickListener(view -> actionsListener.onMapClicked());
    }

}
