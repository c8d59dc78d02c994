/*
 * Binds saved simulations into the shared quakes_item row layout. updateData swaps in a new list
 * and the settings used for distance units, then redraws every row. Each bind fills the magnitude
 * circle and its color, the place, the distance and the arrival time, and sets a click handler
 * that passes the simulator to the Listener.
 */
package com.zalrazo.ui.simulator.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.R;
import com.zalrazo.data.Settings;
import com.zalrazo.data.Simulator;
import com.zalrazo.utils.ColorUtils;
import com.zalrazo.utils.DistanceFormatter;
import com.zalrazo.utils.TimeUtils;
import com.zalrazo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds saved simulations to the quake list rows: magnitude, quake place, distance to the user and
 * the time the waves take to reach the user.
 */
public class SimulatorAdapter extends RecyclerView.Adapter<SimulatorAdapter.ViewHolder> {

    /**
     * Empty until updateData, so the list starts with zero rows.
     */
    private List<Simulator> simulators = new ArrayList<>();
    /**
     * Null until updateData; it is read only in onBindViewHolder, which runs only once rows exist.
     */
    private Settings settings;
    private Listener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quakes_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int index) {
        Context context = viewHolder.itemView.getContext();
        Simulator simulator = simulators.get(index);

        viewHolder.magnitude.setText(context.getString(R.string.simulator_magnitude, simulator.getMagnitude()));
        // The cast requires the row layout's magnitude background to be a GradientDrawable; mutate
        // stops one row's color from changing the other rows.
        GradientDrawable background = (GradientDrawable) viewHolder.magnitude.getBackground().mutate();
        background.setColor(ColorUtils.getColorFromMagnitude(simulator.getMagnitude(), context));

        viewHolder.title.setText(simulator.getQuakeLocation());
        // The layout's depth field is reused here to show the distance to the quake.
        viewHolder.depth.setText(context.getString(R.string.simulator_distance_to_quake,
                DistanceFormatter.formatDistance(settings, simulator.getDistance(), context)));
        // A negative time marks a user the quake does not reach.
        viewHolder.time.setText(simulator.getTimeMillis() < 0
                ? context.getString(R.string.simulator_not_felt)
                : TimeUtils.simulatorTime(simulator.getTimeMillis(), context));

        // The listener must be set before any row is clicked, or the click throws
        // NullPointerException.
        viewHolder.itemView.setOnClickListener(v -> listener.onSimulatorClicked(simulator));
    }

    @Override
    public int getItemCount() {
        return simulators.size();
    }

    public void updateData(List<Simulator> simulators, Settings settings) {
        // Keeps the caller's list object itself, so later changes to that list appear on the next
        // bind.
        this.simulators = simulators;
        this.settings = settings;
        // Redraws every row, with no per-item diff.
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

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
        void onSimulatorClicked(Simulator simulator);
    }
}
