/*
 * Renders notifications as cards in a RecyclerView, each with a type title, a magnitude and place
 * message and a relative date. The four titles are resolved from string resources once in the
 * constructor, while the distance unit is read from stored settings on every bind, so a changed
 * unit shows as rows are rebound. updateData replaces the whole list and redraws all rows.
 */
package com.zalrazo.ui.notificationfeed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Notification;
import com.zalrazo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final Context context;
    private final String aroundMeAlertTitle;
    private final String earlyWarningTitle;
    private final String notificationAlertTitle;
    private final String majorQuakeTitle;
    /**
     * Starts as an empty list and is never set to null, because updateData ignores null.
     */
    private List<Notification> notificationList;

    public NotificationAdapter(final Context context) {
        this.context = context;
        notificationList = new ArrayList<>();

        // Resolved once here, so later binds reuse these strings instead of looking them up per
        // row.
        earlyWarningTitle = context.getString(R.string.notification_early_warning_alert_type);
        notificationAlertTitle = context.getString(R.string.notification_alert_type);
        majorQuakeTitle = context.getString(R.string.notification_major_quake_type);
        aroundMeAlertTitle = context.getString(R.string.notification_around_me_alert_type);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Margins are set on each bind because a recycled holder keeps the margins of the position
        // it showed before.
        addMarginsToItem(holder, position);

        final Notification notification = notificationList.get(position);

        final String type = notification.getType();
        // An unknown type clears the title, so a recycled holder does not keep the title of the
        // item it showed before.
        if ("EARLY_WARNING".equals(type)) {
            holder.title.setText(earlyWarningTitle);
        } else if ("ALERT".equals(type)) {
            holder.title.setText(notificationAlertTitle);
        } else if ("MAJOR_TYPE".equals(type)) {
            holder.title.setText(majorQuakeTitle);
        } else if ("AROUND_ME".equals(type)) {
            holder.title.setText(aroundMeAlertTitle);
        } else {
            holder.title.setText(null);
        }

        // Read on every bind so the place text follows the current unit setting.
        final DistanceUnits distanceUnits = Dependencies.INSTANCE.getPreferences()
                .getSettings()
                .getDistanceUnits();
        // The notification_message format receives magnitude first, then place.
        holder.message.setText(context.getString(R.string.notification_message,
                notification.getMagnitude(),
                notification.getPlace(distanceUnits)));

        // Computed against the current time at bind, with second resolution, so spans under a
        // minute read in seconds; the text does not change until the row is bound again.
        final CharSequence date = DateUtils.getRelativeTimeSpanString(notification.getDate(),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        holder.date.setText(date);
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * A null list keeps the current data but still redraws every row; a non-null list is kept by
     * reference.
     */
    public void updateData(final List<Notification> notificationList) {
        if (notificationList != null) {
            this.notificationList = notificationList;
        }
        notifyDataSetChanged();
    }

    /**
     * Every card gets the margin on left, top and right, and only the last also gets a bottom
     * margin, so adjacent cards are one margin apart. With 3 items, position 2 gets all four sides
     * and positions 0 and 1 get a bottom of 0.
     */
    private void addMarginsToItem(final ViewHolder holder, int position) {
        // getDimension returns a float in pixels; the cast truncates it.
        final int margin = (int) context.getResources().getDimension(R.dimen.card_view_margin);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        if (position == notificationList.size() - 1) {
            layoutParams.setMargins(margin, margin, margin, margin);
        } else {
            layoutParams.setMargins(margin, margin, margin, 0);
        }
    }

    /**
     * Looks up the four child views once per inflated row so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        TextView message;

        TextView date;

        CardView cardView;

        public ViewHolder(final View itemView) {
            super(itemView);
            title = ViewUtils.findById(itemView, R.id.title);
            message = ViewUtils.findById(itemView, R.id.message);
            date = ViewUtils.findById(itemView, R.id.date);
            cardView = ViewUtils.findById(itemView, R.id.cardView);
        }
    }
}
