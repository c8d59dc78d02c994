/*
 * Shows the saved simulations in the simulator tab. On attach it logs the screen view and merges
 * repository changes with settings updates into one stream. It starts that stream with one initial
 * trigger and loads the simulators after each event. Each result refreshes the SimulatorAdapter
 * and the empty view. A row click opens that simulation for editing, the add button opens a new
 * one, and detach ends the stream.
 */
package com.zalrazo.ui.simulator.list;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.Analytics;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Simulator;
import com.zalrazo.data.source.SimulatorRepository;
import com.zalrazo.evenbus.events.SettingsUpdatedEvent;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.view.Divider;
import com.zalrazo.utils.ViewUtils;

import java.util.List;

import rx.Subscription;

/**
 * Simulator tab: the saved simulations, newest first, reloaded on every change to the stored ones
 * or to the settings while the view is attached.
 */
public class SimulatorListView extends RelativeLayout {

    private Toolbar toolbar;
    private SimulatorAdapter adapter;
    private TextView emptyView;
    private Subscription subscription;

    public SimulatorListView(Context context) {
        super(context);
        initView();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logged on every attach, not once per view.
        Dependencies.INSTANCE.getAnalytics().logContentView(Analytics.SCREEN_SIMULATOR_LIST);

        // concatMap runs the loads one after another in the order events arrive, so none is
        // dropped. Loading runs on the IO scheduler and results reach setSimulators on the main
        // thread.
        SimulatorRepository repository = Dependencies.INSTANCE.getSimulatorRepository();
        // The first load runs at once; every later change to the stored simulations or to the
        // settings (the distance units) reloads.
        subscription = repository.subscribeChanges()
                .mergeWith(Dependencies.INSTANCE.getEventBus().observe(SettingsUpdatedEvent.class))
                .startWith(new Object())
                .concatMap(change -> repository.loadSimulators())
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(this::setSimulators, RxUtils.logErrorAction());

        // setToolbar must have been called before attach, or this throws NullPointerException.
        toolbar.setTitle(R.string.nav_simulator);
        toolbar.getMenu().clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the merged stream, so neither repository changes nor settings events reach a
        // detached view.
        RxUtils.unsubscribe(subscription);
        super.onDetachedFromWindow();
    }

    private void setSimulators(List<Simulator> simulators) {
        // Settings are read fresh on each reload; this is how new distance units reach the rows
        // after a SettingsUpdatedEvent.
        adapter.updateData(simulators, Dependencies.INSTANCE.getPreferences().getSettings());
        emptyView.setVisibility(simulators.isEmpty() ? VISIBLE : GONE);
    }

    private void initView() {
        inflate(getContext(), R.layout.simulator_list_view, this);

        // The cast requires an Activity context. The navigator is created once and shared by the
        // row clicks and the add button.
        AndroidNavigator navigator = AndroidNavigator.newInstance((Activity) getContext());
        adapter = new SimulatorAdapter();
        adapter.setListener(navigator::openEditSimulatorScreen);

        RecyclerView recyclerView = ViewUtils.findById(this, R.id.simulatorList);
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that changes to the items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(Divider.createDivider(getContext()));

        emptyView = ViewUtils.findById(this, R.id.emptyView);
        // The add button only opens the new-simulation screen; the list refreshes through the
        // repository change stream.
        ViewUtils.findById(this, R.id.addSimulator).setOnClickListener(v -> navigator.openNewSimulatorScreen());
    }
}
