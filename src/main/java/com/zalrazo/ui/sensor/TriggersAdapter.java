/*
 * Lists detected triggers newest first, with each row showing the magnitude and how long ago the
 * trigger happened. Adding a trigger prepends it to the caller-supplied list, which is kept rather
 * than copied, and then rebinds every row, which also refreshes each row's relative time.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.R;
import com.zalrazo.data.Trigger;
import com.zalrazo.utils.ViewUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TriggersAdapter extends RecyclerView.Adapter<TriggersAdapter.ViewHolder> {
    private final List<Trigger> triggers;
    private final String justNowTime;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView magnitude;
        TextView time;

        public ViewHolder(View view) {
            super(view);

            magnitude = ViewUtils.findById(view, R.id.magnitude);
            time = ViewUtils.findById(view, R.id.time);
        }
    }

    public TriggersAdapter(Context context, List<Trigger> triggers) {
        this.triggers = triggers;

        justNowTime = context.getString(R.string.sensor_just_now_trigger_time);
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magnitude_item, parent, false);

        return new ViewHolder(v);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        Trigger trigger = triggers.get(position);

        holder.magnitude.setText(holder.itemView.getContext()
                .getString(R.string.sensor_trigger_magnitude, trigger.getMagnitude()));

        long currentTimeMillis = System.currentTimeMillis();
        CharSequence time = justNowTime;
        // A trigger up to 1000 ms old shows the just-now label; an older one gets DateUtils'
        // relative phrase at one-second resolution. For example, 800 ms gives just now, while 1001
        // ms gives the relative phrase.
        if (currentTimeMillis - trigger.getTime() > TimeUnit.SECONDS.toMillis(1)) {
            time = DateUtils.getRelativeTimeSpanString(trigger.getTime(), currentTimeMillis, DateUtils.SECOND_IN_MILLIS);
        }
        holder.time.setText(time);
    }

    @Override public int getItemCount() {
        return triggers.size();
    }

    public void addTrigger(Trigger trigger) {
        // Index 0 keeps the newest trigger first. notifyDataSetChanged, rather than an insert
        // notice, makes every row rebind and recompute its time.
        triggers.add(0, trigger);
        notifyDataSetChanged();
    }
}
