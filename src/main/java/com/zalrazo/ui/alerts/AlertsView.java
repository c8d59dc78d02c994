/*
 * Hosts the alerts screen as a layout. initView inflates it and wires the list, progress bar,
 * empty state and two add buttons. onAttachedToWindow builds a fresh AlertsPresenter, starts it
 * and styles the toolbar; onDetachedFromWindow stops it. Each attach creates a new presenter, so
 * reattaching starts over with new subscriptions. The presenter calls back through the
 * AlertsContract.View methods to update the adapter and the empty and loading views.
 */
package com.zalrazo.ui.alerts;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Alert;
import com.zalrazo.managers.AndroidDeviceManager;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.view.Divider;
import com.zalrazo.ui.view.LinearProgressView;
import com.zalrazo.utils.ViewUtils;

import java.util.List;

public class AlertsView extends RelativeLayout implements AlertsContract.View {
    private AlertsPresenter presenter;

    private Toolbar toolbar;
    private AlertsAdapter alertsAdapter;
    private LinearProgressView progressIndicator;
    private LinearLayout emptyView;

    /**
     * Set by the presenter in startPresenting; the add buttons' click lambdas read it when a click
     * arrives.
     */
    private AlertsContract.ViewActionsListener actionsListener;

    public AlertsView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void setListener(AlertsContract.ViewActionsListener actionsListener) {
        // The same listener goes to the adapter so row switches and clicks reach the presenter
        // too.
        this.actionsListener = actionsListener;
        alertsAdapter.setListener(actionsListener);
    }

    @Override
    public void setAlertList(List<Alert> list) {
        alertsAdapter.updateData(list);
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
    public void showEarlyWarningDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.alerts_ew_dialog_title)
                .setMessage(R.string.alerts_ew_dialog_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public void showLoadingIndicator() {
        // Made visible before starting and stopped before hiding, so the indicator only runs while
        // it is shown.
        progressIndicator.setVisibility(VISIBLE);
        progressIndicator.start();
    }

    @Override
    public void hideLoadingIndicator() {
        progressIndicator.stop();
        progressIndicator.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The cast requires the view to be created with an Activity as its context.
        Activity context = (Activity) getContext();
        presenter = new AlertsPresenter(this, AndroidNavigator.newInstance(context),
                Dependencies.INSTANCE.getAlertsRepository(),
                Dependencies.INSTANCE.getSensorsRepository(),
                Dependencies.INSTANCE.getPreferences(),
                Dependencies.INSTANCE.getAnalytics(),
                AndroidDeviceManager.newInstance(getContext()));
        presenter.startPresenting();

        // Runs after startPresenting and dereferences toolbar, so setToolbar must be called before
        // the view is attached.
        initToolbar();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the presenter's subscriptions before the view leaves the window.
        presenter.stopPresenting();
        super.onDetachedFromWindow();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    private void initToolbar() {
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_vert_white));
        toolbar.setTitle(R.string.alerts_toolbar_title);
        // Clears any menu items on the toolbar; this view adds none.
        toolbar.getMenu().clear();
    }

    private void initView() {
        inflate(getContext(), R.layout.alerts_view, this);

        RecyclerView rvAlerts = ViewUtils.findById(this, R.id.alertList);
        alertsAdapter = new AlertsAdapter();
        rvAlerts.setAdapter(alertsAdapter);

        rvAlerts.setHasFixedSize(true);
        rvAlerts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvAlerts.addItemDecoration(Divider.createDivider(getContext()));

        progressIndicator = ViewUtils.findById(this, R.id.linearProgressView);
        emptyView = ViewUtils.findById(this, R.id.emptyView);

        // Two separate buttons trigger the same add action.
        ViewUtils.findById(this, R.id.addNewAlert).setOnClickListener(v -> actionsListener.onAddNewAlertClicked());
        ViewUtils.findById(this, R.id.addAlert).setOnClickListener(v -> actionsListener.onAddNewAlertClicked());


    }
}
