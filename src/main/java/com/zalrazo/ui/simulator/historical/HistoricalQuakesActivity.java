/*
 * Lists strong past quakes around a given latitude and longitude. onCreate logs the screen view,
 * sets up a QuakesAdapter that measures each row's distance from that point, and starts a single
 * load from the quakes repository. The progress bar is hidden when the load succeeds and also when
 * it fails. A click posts the chosen quake on the event bus and closes the screen, and onDestroy
 * releases the load.
 */
package com.zalrazo.ui.simulator.historical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.Analytics;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.evenbus.events.HistoricalQuakeEvent;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.quakes.list.QuakesAdapter;
import com.zalrazo.ui.view.Divider;
import com.zalrazo.utils.ViewUtils;

import rx.Subscription;

/**
 * Strong past quakes around the given point, with their distance from it; the one clicked is
 * posted as a HistoricalQuakeEvent for the simulator and the screen closes.
 */
public class HistoricalQuakesActivity extends AbsActivity {

    /**
     * createIntent always writes both keys, and onCreate reads both back as doubles.
     */
    private static final String EXTRAS_LATITUDE = "EXTRAS_LATITUDE";
    private static final String EXTRAS_LONGITUDE = "EXTRAS_LONGITUDE";

    private Subscription subscription;

    public static Intent createIntent(Context context, double latitude, double longitude) {
        Intent intent = new Intent(context, HistoricalQuakesActivity.class);
        intent.putExtra(EXTRAS_LATITUDE, latitude);
        intent.putExtra(EXTRAS_LONGITUDE, longitude);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_quakes);
        Dependencies.INSTANCE.getAnalytics().logContentView(Analytics.SCREEN_HISTORICAL_QUAKE);

        Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // A missing extra falls back to 0, which would place the point at latitude 0, longitude 0.
        double latitude = getIntent().getDoubleExtra(EXTRAS_LATITUDE, 0);
        double longitude = getIntent().getDoubleExtra(EXTRAS_LONGITUDE, 0);

        QuakesAdapter adapter = new QuakesAdapter();
        // Row distances are measured from the given point, not from the device location.
        adapter.setUserLocation(latitude, longitude);
        adapter.setListener(quake -> {
            // The choice leaves this screen only as a bus event; no activity result is set.
            Dependencies.INSTANCE.getEventBus().post(new HistoricalQuakeEvent(quake));
            finish();
        });

        RecyclerView recyclerView = ViewUtils.findById(this, R.id.quakeList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(Divider.createDivider(this));

        View progressBar = ViewUtils.findById(this, R.id.progressBar);
        View emptyView = ViewUtils.findById(this, R.id.emptyView);
        // Loads once, with no retry. It runs on the IO scheduler and results are delivered on the
        // main thread.
        subscription = Dependencies.INSTANCE.getQuakesRepository().loadHistoricalQuake(latitude, longitude)
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(quakes -> {
                    progressBar.setVisibility(View.GONE);
                    adapter.updateData(quakes, Dependencies.INSTANCE.getPreferences().getSettings());
                    // An empty result shows the empty view; otherwise it is hidden.
                    emptyView.setVisibility(quakes.isEmpty() ? View.VISIBLE : View.GONE);
                }, error -> {
                    RxUtils.logError(error);
                    progressBar.setVisibility(View.GONE);
                    // On failure the list stays empty and only a short toast reports the error.
                    Toast.makeText(this, R.string.historical_quakes_load_error, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onDestroy() {
        // Stops a late result from touching the views of a destroyed activity.
        RxUtils.unsubscribe(subscription);
        super.onDestroy();
    }
}
