/*
 * Shows a titled list dialog of five fixed time periods, from the last 24 hours to the last 4
 * weeks, and returns the chosen PeriodFilter through Listener. createPeriodItems sets both order
 * and labels by hand. show keeps that list to turn the clicked position back into its filter.
 * ListItem carries the filter together with its label and exposes the label through toString for
 * the adapter.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.data.PeriodFilter;

import java.util.ArrayList;
import java.util.List;

public class PeriodFilterDialog {

    private final Context context;

    public PeriodFilterDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.filter_period_dialog_title);

        List<ListItem> items = createPeriodItems();
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        // Indexes the same list used to fill the adapter, so position and item always match.
        b.setAdapter(adapter, (dialog, which) -> {
            listener.onItemSelected(items.get(which).getFilter());
        });
        return b.show();
    }

    private List<ListItem> createPeriodItems() {
        List<ListItem> items = new ArrayList<>();

        // Only these five values are offered, in this order. A PeriodFilter value not added here
        // cannot be picked from this dialog.
        items.add(new ListItem(PeriodFilter.LAST_24_HOURS, context.getString(R.string.filter_period_24_hours)));
        items.add(new ListItem(PeriodFilter.LAST_2_DAYS, context.getString(R.string.filter_period_2_days)));
        items.add(new ListItem(PeriodFilter.LAST_WEEK, context.getString(R.string.filter_period_1_week)));
        items.add(new ListItem(PeriodFilter.LAST_2_WEEKS, context.getString(R.string.filter_period_2_weeks)));
        items.add(new ListItem(PeriodFilter.LAST_4_WEEKS, context.getString(R.string.filter_period_4_weeks)));

        return items;
    }

    public interface Listener {

        void onItemSelected(PeriodFilter filter);

    }

    private static class ListItem {

        private final PeriodFilter filter;
        private final String title;

        public ListItem(PeriodFilter filter, String title) {
            this.filter = filter;
            this.title = title;
        }

        public PeriodFilter getFilter() {
            return filter;
        }

        /**
         * ArrayAdapter renders toString, so this text is the row label.
         */
        @Override
        public String toString() {
            return title;
        }

    }

}
