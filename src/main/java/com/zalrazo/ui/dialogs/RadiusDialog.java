/*
 * Shows a list of radius choices in the user's distance unit and reports the pick in both
 * kilometres and miles.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Radius;

public class RadiusDialog {

    private final Context context;

    public RadiusDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(DistanceUnits distanceUnits, Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.new_alert_filter_radius_title);

        final Radius radius = new Radius();
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);

        // Only the displayed list depends on the unit. The callback always reads both lists at the
        // clicked position, so the km and miles lists must match in order and length.
        if (DistanceUnits.MILES == distanceUnits) {
            adapter.addAll(radius.getMilesList());
        } else {
            adapter.addAll(radius.getKmList());
        }

        // For example, tapping row 2 passes getKmList().get(2) and getMilesList().get(2) together,
        // whichever list was shown.
        b.setAdapter(adapter, (dialog, which) ->
                listener.onItemSelected(radius.getKmList().get(which), radius.getMilesList().get(which)));
        return b.show();
    }

    public interface Listener {

        void onItemSelected(int km, int miles);

    }

}
