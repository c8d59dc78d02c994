/*
 * Shows a titled list dialog with one row per MagnitudeFilter value and returns the chosen filter
 * through Listener. createMagnitudeItems walks the enum in declaration order, so enum order is row
 * order. The same list fills the adapter and serves the click lookup, so a clicked position
 * indexes straight back to its ListItem.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.data.MagnitudeFilter;

import java.util.ArrayList;
import java.util.List;

public class MagnitudeFilterDialog {

    private final Context context;

    public MagnitudeFilterDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.filter_magnitude_dialog_title);

        List<ListItem> items = createMagnitudeItems();
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        // which is the adapter position. It is valid for items because the adapter was filled from
        // this same list.
        b.setAdapter(adapter, (dialog, which) -> {
            listener.onItemSelected(items.get(which).getFilter());
        });
        return b.show();
    }

    private List<ListItem> createMagnitudeItems() {
        List<ListItem> items = new ArrayList<>();

        for (MagnitudeFilter filter : MagnitudeFilter.values()) {
            items.add(createItem(filter));
        }

        return items;
    }

    private ListItem createItem(MagnitudeFilter filter) {
        // ALL gets a fixed label. Every other value is formatted into the string resource using
        // getValue().
        String title = MagnitudeFilter.ALL == filter
                ? context.getString(R.string.filter_magnitude_all)
                : context.getString(R.string.filter_magnitude, filter.getValue());
        return new ListItem(filter, title);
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
         * ArrayAdapter shows each item's toString, so this is the visible row text.
         */
        @Override
        public String toString() {
            return title;
        }

    }

}
