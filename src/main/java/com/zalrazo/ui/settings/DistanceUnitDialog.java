/*
 * Shows a list dialog of distance units and reports the one picked to a listener the caller
 * supplies. show builds a list of unit and label pairs, fills an ArrayAdapter from it, and maps
 * the tapped position back to a unit through that same list.
 */
package com.zalrazo.ui.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;

import java.util.ArrayList;
import java.util.List;

public class DistanceUnitDialog {

   private final Context context;

   public DistanceUnitDialog(Context context) {
      this.context = context;
   }

   public AlertDialog show(final Listener listener) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.settings_distance_units);

      // Final so the click lambda can index into it; position which lines up because the adapter
      // is filled from this list in the same order.
      final List<ListItem> items = createUnitsItems();

      final ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
      adapter.addAll(items);

      builder.setAdapter(adapter, (dialog, which) -> listener.onItemSelected(items.get(which).getDistanceUnits()));

      return builder.show();
   }

   /**
    * Insertion order is display order: kilometers at position 0, miles at position 1.
    */
   private List<ListItem> createUnitsItems() {
      final List<ListItem> items = new ArrayList<>();

      items.add(new ListItem(DistanceUnits.KILOMETERS, context.getString(R.string.settings_kilometers_units)));
      items.add(new ListItem(DistanceUnits.MILES, context.getString(R.string.settings_miles_units)));

      return items;
   }

   private static class ListItem {

      private final DistanceUnits distanceUnits;

      private final String title;

      public ListItem(DistanceUnits distanceUnits, String title) {
         this.distanceUnits = distanceUnits;
         this.title = title;
      }

      public DistanceUnits getDistanceUnits() {
         return distanceUnits;
      }

      /**
       * ArrayAdapter shows each item's toString, so this label is the text the user sees.
       */
      @Override
      public String toString() {
         return title;
      }

   }

   public interface Listener {

      void onItemSelected(DistanceUnits distanceUnits);

   }

}
