/*
 * Shows a titled list dialog of three sort orders (time, magnitude and distance) and returns the
 * chosen SortFilter through Listener. createSortItems sets order and labels, and show reuses that
 * list to turn the clicked position into its SortFilter. ListItem stores the sort with its label
 * and exposes the label through toString for the adapter.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.data.SortFilter;

import java.util.ArrayList;
import java.util.List;

public class SortDialog {

    private final Context context;

    public SortDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.filter_sorting_dialog_title);

        List<ListItem> items = createSortItems();
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        // For example, position 2 yields DISTANCE, the third row added.
        b.setAdapter(adapter, (dialog, which) ->
                listener.onItemSelected(items.get(which).getSort()));
        return b.show();
    }

    private List<ListItem> createSortItems() {
        List<ListItem> items = new ArrayList<>();

        // Insertion order here sets row order. Reordering these lines reorders the dialog without
        // breaking the click mapping, since lookup goes through the same list.
        items.add(new ListItem(SortFilter.TIME, context.getString(R.string.filter_sorting_time)));
        items.add(new ListItem(SortFilter.MAGNITUDE, context.getString(R.string.filter_sorting_magnitude)));
        items.add(new ListItem(SortFilter.DISTANCE, context.getString(R.string.filter_sorting_distance)));

        return items;
    }

    public interface Listener {

        void onItemSelected(SortFilter filter);

    }

    private static class ListItem {

        private final SortFilter sort;
        private final String title;

        public ListItem(SortFilter sort, String title) {
            this.sort = sort;
            this.title = title;
        }

        public SortFilter getSort() {
            return sort;
        }

        /**
         * toString is the text ArrayAdapter puts in each row.
         */
        @Override
        public String toString() {
            return title;
        }

    }

}
