/*
 * Shows the notification feed as a view inside the main screen: a pull-to-refresh list with an
 * empty-state text, plus a refresh action on a toolbar supplied by the host. Child views are
 * inflated in the constructor, while a new presenter is created and started on each attach to a
 * window and stopped on detach. The host must call setToolbar before the view is attached, because
 * attaching configures that toolbar.
 */
package com.zalrazo.ui.notificationfeed;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Notification;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.main.NavigationViewId;
import com.zalrazo.utils.ViewUtils;

import java.util.List;

public class NotificationFeedView extends RelativeLayout implements NotificationFeedContract.View {

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private Toolbar toolbar;
    private NotificationFeedContract.ViewActionsListener actionsListener;
    private NotificationFeedPresenter presenter;
    private NotificationAdapter notificationAdapter;

    /**
     * Only a Context constructor exists, so this view is created in code rather than inflated from
     * XML.
     */
    public NotificationFeedView(final Context context) {
        super(context);
        initView();
    }

    /**
     * The feed is a tab of the main screen, which opens on the stored tab.
     */
    public static Intent createIntent(final Context context) {
        Dependencies.INSTANCE.getPreferences().setSelectedView(NavigationViewId.NOTIFICATION_FEED_VIEW);
        return MainActivity.createIntent(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new presenter on each attach, since a stopped presenter's composite cannot take new
        // subscriptions.
        presenter = new NotificationFeedPresenter(this,
                Dependencies.INSTANCE.getNotificationsRepository(),
                Dependencies.INSTANCE.getPreferences(),
                AndroidDeviceManager.newInstance(getContext()));
        // startPresenting sets actionsListener, which the swipe and menu handlers call, so those
        // handlers work only once the view is attached.
        presenter.startPresenting();
        initToolbar();
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.stopPresenting();
        super.onDetachedFromWindow();
    }

    @Override
    public void setActionsListener(final NotificationFeedContract.ViewActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override
    public void setNotificationList(final List<Notification> notificationList) {
        // The adapter redraws all rows; a null list leaves the current rows in place.
        notificationAdapter.updateData(notificationList);
    }

    @Override
    public void showPullToRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hidePullToRefresh() {
        // Only turns off a spinner that is running.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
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
        Toast.makeText(getContext(), R.string.notification_no_internet_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be called before attachment, since onAttachedToWindow sets the title and menu on this
     * toolbar.
     */
    public void setToolbar(final Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    private void initView() {
        inflate(getContext(), R.layout.notification_feed_view, this);
        emptyView = ViewUtils.findById(this, R.id.emptyView);

        swipeRefreshLayout = ViewUtils.findById(this, R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // The lambda reads actionsListener when fired, so it uses the listener the presenter sets
        // later.
        swipeRefreshLayout.setOnRefreshListener(() -> actionsListener.onPullToRefresh());

        notificationAdapter = new NotificationAdapter(getContext());
        final RecyclerView notificationList = ViewUtils.findById(this, R.id.notificationList);
        notificationList.setAdapter(notificationAdapter);
        // Content changes do not change the RecyclerView's own size, which lets it skip
        // re-measuring itself.
        notificationList.setHasFixedSize(true);
        notificationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.notification_toolbar_title);
        // Clears items the host's toolbar already held, including those from a previous attach, so
        // the refresh action is not added twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.notification_feed_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_refresh) {
                actionsListener.onRefreshClicked();
            }
            // Returning false leaves the click unconsumed.
            return false;
        });
    }
}
