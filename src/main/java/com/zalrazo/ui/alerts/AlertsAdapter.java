/*
 * Renders alerts as rows with a title, an address and an on/off switch, forwarding switch changes
 * and row clicks to a listener that the view sets. updateData replaces the whole list. Each bind
 * rewires the recycled row's listeners to the alert now at that position.
 */
package com.zalrazo.ui.alerts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.R;
import com.zalrazo.data.Alert;
import com.zalrazo.ui.view.SwitchView;
import com.zalrazo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ViewHolder> {
    private List<Alert> alertList = new ArrayList<>();

    AlertsContract.ViewActionsListener actionsListener;

    @Override
    public AlertsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_item, parent, false);
        return new AlertsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlertsAdapter.ViewHolder holder, int position) {
        Alert alert = alertList.get(position);

        holder.title.setText(alert.getTitle());
        holder.address.setText(alert.getAddress());

        // The checked state is applied before this bind's change listener is attached, so the new
        // listener only reacts to later toggles of this alert.
        holder.switchAlert.setCheckedSilent(alert.getIsOn());
        // Returning true consumes every touch on the early-warning row's switch, so touch cannot
        // toggle it; other rows return false and toggle normally.
        holder.switchAlert.setOnTouchListener((view, motion) -> "DEFAULT_ALERT_ID".equals(alert.getId()));
        holder.switchAlert.setOnCheckedChangeListener((button, checked) -> actionsListener.onSwitchAlertClicked(alert, checked));
        holder.itemView.setOnClickListener(view -> actionsListener.onAlertClicked(alert));
    }

    @Override
    public int getItemCount() {
        return alertList.size();
    }

    public void setListener(AlertsContract.ViewActionsListener listener) {
        this.actionsListener = listener;
    }

    /**
     * A null list keeps the current rows but still triggers a full redraw; a non-null list is kept
     * by reference, not copied.
     */
    public void updateData(List<Alert> alerts) {
        if (alerts != null) {
            this.alertList = alerts;
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView address;
        SwitchView switchAlert;

        ViewHolder(View itemView) {
            super(itemView);
            title = ViewUtils.findById(itemView, R.id.title);
            address = ViewUtils.findById(itemView, R.id.address);
            switchAlert = ViewUtils.findById(itemView, R.id.switchAlert);
        }
    }
}
