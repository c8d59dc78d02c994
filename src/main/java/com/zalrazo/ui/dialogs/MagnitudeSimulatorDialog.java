/*
 * Shows a titled list dialog of every MagnitudeFilter except ALL and reports the chosen value
 * through Listener. Rows follow enum declaration order with ALL left out, so row positions are not
 * enum ordinals. Instead, the click handler looks up the ListItem in the same list the adapter
 * holds. Each label is the simulator_magnitude string formatted with the filter's getValue().
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.data.MagnitudeFilter;

import java.util.ArrayList;
import java.util.List;

public class MagnitudeSimulatorDialog {

    private final Context context;

    public MagnitudeSimulatorDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.filter_magnitude_dialog_title);

        List<ListItem> items = createMagnitudeItems();
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        b.setAdapter(adapter, (dialog, which) -> {
            listener.onItemSelected(items.get(which).getFilter());
        });
        return b.show();
    }

    private List<ListItem> createMagnitudeItems() {
        List<ListItem> items = new ArrayList<>();

        for (MagnitudeFilter filter : MagnitudeFilter.values()) {
            // Skipping ALL leaves only concrete magnitudes. For example, with ALL declared first,
            // position 0 here maps to the enum's second value.
            if (filter != MagnitudeFilter.ALL) {
                items.add(createItem(filter));
            }
        }
        return items;
    }

    private ListItem createItem(MagnitudeFilter filter) {
        return new ListItem(filter, context.getString(R.string.simulator_magnitude, filter.getValue()));
    }

    public interface Listener {
        void onItemSelected(MagnitudeFilter filter);
    }

    private static class ListItem {

        private final MagnitudeFilter filter;
        private final String title;

        public ListItem(MagnitudeFilter filter, String title) {
            this.filter = filter;
            this.title = title;
        }

        public MagnitudeFilter getFilter() {
            return filter;
        }

        /**
         * toString is what ArrayAdapter renders for each row.
         */
        @Override
        public String toString() {
            return title;
        }

    }

}
