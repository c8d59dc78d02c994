/*
 * Shows a titled list dialog of region filters and returns the chosen RegionFilter through
 * Listener. createRegionItems hand-builds eight rows: all regions, near me, and six continents.
 * show keeps that list to map the clicked position back to its filter. ListItem pairs each filter
 * with its display label, which the adapter shows through toString.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.data.RegionFilter;

import java.util.ArrayList;
import java.util.List;

public class RegionFilterDialog {

    private final Context context;

    public RegionFilterDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.filter_region_dialog_title);

        // List order here is display order and position mapping.
        List<ListItem> items = createRegionItems();
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        // For example, a tap on position 1 yields NEAR_ME, since it was added second.
        b.setAdapter(adapter, (dialog, which) -> {
            listener.onItemSelected(items.get(which).getFilter());
        });
        return b.show();
    }

    private List<ListItem> createRegionItems() {
        List<ListItem> items = new ArrayList<>();

        // A region is selectable only if it has a row here. Enum values not listed never appear,
        // and inserting a row shifts the positions of every row after it.
        items.add(new ListItem(RegionFilter.ALL, context.getString(R.string.filter_region_all)));
        items.add(new ListItem(RegionFilter.NEAR_ME, context.getString(R.string.filter_region_near_me)));
        items.add(new ListItem(RegionFilter.AFRICA, context.getString(R.string.filter_region_africa)));
        items.add(new ListItem(RegionFilter.ASIA, context.getString(R.string.filter_region_asia)));
        items.add(new ListItem(RegionFilter.AUSTRALIA, context.getString(R.string.filter_region_australia)));
        items.add(new ListItem(RegionFilter.EUROPE, context.getString(R.string.filter_region_europe)));
        items.add(new ListItem(RegionFilter.NORTH_AMERICA, context.getString(R.string.filter_region_north_america)));
        items.add(new ListItem(RegionFilter.SOUTH_AMERICA, context.getString(R.string.filter_region_south_america)));

        return items;
    }

    public interface Listener {

        void onItemSelected(RegionFilter filter);

    }

    private static class ListItem {

        private final RegionFilter filter;
        private final String title;

        public ListItem(RegionFilter filter, String title) {
            this.filter = filter;
            this.title = title;
        }

        public RegionFilter getFilter() {
            return filter;
        }

        /**
         * The adapter renders toString, so this is the row's visible label.
         */
        @Override
        public String toString() {
            return title;
        }

    }

}
