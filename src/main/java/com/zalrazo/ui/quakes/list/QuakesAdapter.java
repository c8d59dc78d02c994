/*
 * Shows earthquakes as RecyclerView rows. updateData stores the list and settings and redraws,
 * onCreateViewHolder inflates a row whose views ViewHolder looks up once, and onBindViewHolder
 * fills that row with the place, the depth or distance, a magnitude badge colored by strength, and
 * the relative time. setUserLocation switches the second line from depth to distance from the
 * user. It triggers no redraw, so only rows bound afterwards change. Row clicks go to the Listener
 * given to setListener.
 */
package com.zalrazo.ui.quakes.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Settings;
import com.zalrazo.preferences.AndroidPreferences;
import com.zalrazo.utils.ColorUtils;
import com.zalrazo.utils.DistanceFormatter;
import com.zalrazo.utils.LocationUtils;
import com.zalrazo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class QuakesAdapter extends RecyclerView.Adapter<QuakesAdapter.ViewHolder> {

    /**
     * Rows show distance instead of depth only when both coordinates are non-null; a single null
     * is treated the same as having no location.
     */
    private Double userLatitude;
    private Double userLongitude;
    private List<Quake> quakeList = new ArrayList<>();
    private Listener actionsListener;
    /**
     * Stays null until updateData runs, and onBindViewHolder reads it for every row.
     */
    private Settings settings;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself, while the parent still supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quakes_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int index) {
        Context context = viewHolder.itemView.getContext();
        Quake quake = quakeList.get(index);
        viewHolder.title.setText(quake.getPlace(settings.getDistanceUnits()));

        if (userLatitude != null && userLongitude != null) {
            // With a user location, the depth view shows the distance to the quake. That distance
            // is formatted with settings read from preferences rather than with the settings
            // field.
            Float distanceInKm = LocationUtils.distanceBetweenKM(userLatitude, userLongitude, quake.getLatitude(), quake.getLongitude());
            AndroidPreferences preferences = Dependencies.INSTANCE.getPreferences();
            String distance = distanceInKm == null ? null : DistanceFormatter.formatDistance(preferences.getSettings(), distanceInKm, context);
            viewHolder.depth.setText(context.getString(R.string.simulator_distance_to_quake, distance));
        } else {
            viewHolder.depth.setText(context.getString(R.string.quake_list_depth,
                DistanceFormatter.formatDistance(settings, quake.getDepth(), context)));
        }

        // Mutated before setColor, so the color does not carry over to other rows using the same
        // resource.
        GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.r_rect_green).mutate();
        int magnitudeColor = ColorUtils.getColorFromMagnitude(quake.getMagnitude(), context);
        background.setColor(magnitudeColor);
        viewHolder.magnitude.setBackground(background);

        viewHolder.magnitude.setText(String.format(context.getString(R.string.quake_list_magnitude), quake.getMagnitude()));

        long quakeTime = quake.getTime();
        long nowTime = System.currentTimeMillis();
        // One-second resolution gives text such as "5 minutes ago". The text is recomputed only
        // when the row is bound again.
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(quakeTime, nowTime, DateUtils.SECOND_IN_MILLIS);
        viewHolder.time.setText(timeAgo);

        // The click handler is set on every bind, so a recycled row reports the quake it currently
        // shows.
        viewHolder.itemView.setOnClickListener(v -> actionsListener.onQuakeClicked(quake));
    }

    @Override
    public int getItemCount() {
        return quakeList.size();
    }

    public void setUserLocation(Double userLatitude, Double userLongitude) {
        this.userLatitude = userLatitude;
        this.userLongitude = userLongitude;
    }

    /**
     * A null list keeps the previous list, but the settings are still replaced and every row is
     * redrawn.
     */
    public void updateData(List<Quake> quakeList, Settings settings) {
        this.settings = settings;
        if (quakeList != null) {
            this.quakeList = quakeList;
        }
        notifyDataSetChanged();
    }

    public void setListener(Listener actionsListener) {
        this.actionsListener = actionsListener;
    }

    /**
     * Holds the four text views found once at inflation, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView depth;
        TextView magnitude;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            title = ViewUtils.findById(itemView, R.id.title);
            depth = ViewUtils.findById(itemView, R.id.depth);
            magnitude = ViewUtils.findById(itemView, R.id.magnitude);
            time = ViewUtils.findById(itemView, R.id.time);
        }
    }

    public interface Listener {
        void onQuakeClicked(Quake quake);
    }
}
