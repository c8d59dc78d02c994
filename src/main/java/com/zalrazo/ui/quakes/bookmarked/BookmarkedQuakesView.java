/*
 * Shows the bookmarked quakes in a list. On attach it titles the toolbar, clears its menu and
 * subscribes to the bookmark repository. Each emitted list of BookmarkedQuake is copied into plain
 * Quake objects for the shared QuakesAdapter, and the empty view is shown when that list has no
 * items. Detach ends the subscription, so a view that is attached again starts a new load.
 */
package com.zalrazo.ui.quakes.bookmarked;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.BookmarkedQuake;
import com.zalrazo.data.Quake;
import com.zalrazo.data.source.BookmarkedQuakesRepository;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.quakes.list.QuakesAdapter;
import com.zalrazo.ui.view.Divider;
import com.zalrazo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The bookmarks tab: lists the bookmarked quakes, reloaded on every bookmark change while
 * attached; a click opens the quake's details.
 */
public class BookmarkedQuakesView extends FrameLayout {

    private QuakesAdapter quakesAdapter;
    private TextView emptyView;
    private Toolbar toolbar;
    /**
     * Set on each attach and released on detach; it is the only link between this view and the
     * repository stream.
     */
    private Subscription subscription;

    public BookmarkedQuakesView(Context context) {
        super(context);
        initView();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setToolbar must have been called before attach.
        toolbar.setTitle(R.string.nav_bookmarked);
        toolbar.getMenu().clear();

        // switchMap drops a load still running when a newer change arrives, so only the latest
        // list reaches showQuakes. Loading runs on the IO scheduler and results come back on the
        // main thread, where views may be touched.
        BookmarkedQuakesRepository repository = Dependencies.INSTANCE.getBookmarkedQuakesRepository();
        // Loads once now, then again after each change.
        subscription = repository.subscribeChanges()
                .startWith(true)
                .switchMap(o -> repository.loadBookmarkedQuakes())
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(this::showQuakes, RxUtils.logErrorAction());
    }

    @Override
    public void onDetachedFromWindow() {
        // Unsubscribing before super stops any further deliveries to this detached view.
        RxUtils.unsubscribe(subscription);
        super.onDetachedFromWindow();
    }

    private void showQuakes(List<BookmarkedQuake> bookmarkedQuakes) {
        List<Quake> quakes = new ArrayList<>();
        for (BookmarkedQuake b : bookmarkedQuakes) {
            // Every field of the bookmark is copied, because QuakesAdapter works only with Quake.
            quakes.add(new Quake(b.getId(), b.getLatitude(), b.getLongitude(), b.getDepth(),
                    b.getMagnitude(), b.getTime(), b.getPlace(), b.getRegion(), b.getRadius()));
        }
        // Settings are read fresh on each delivery, but only a bookmark change triggers one, so a
        // settings change alone does not redraw this list.
        quakesAdapter.updateData(quakes, Dependencies.INSTANCE.getPreferences().getSettings());
        emptyView.setVisibility(quakes.isEmpty() ? VISIBLE : GONE);
    }

    private void initView() {
        inflate(getContext(), R.layout.bookmarked_quakes_view, this);

        RecyclerView recyclerView = ViewUtils.findById(this, R.id.quakeList);
        quakesAdapter = new QuakesAdapter();
        // The cast requires the view to be built with an Activity context; with any other context
        // a click throws ClassCastException.
        quakesAdapter.setListener(quake ->
                AndroidNavigator.newInstance((Activity) getContext()).openQuakeDetailsScreen(quake));
        recyclerView.setAdapter(quakesAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(Divider.createDivider(getContext()));

        emptyView = ViewUtils.findById(this, R.id.emptyView);
    }
}
