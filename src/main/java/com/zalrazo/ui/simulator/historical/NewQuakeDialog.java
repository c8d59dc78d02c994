/*
 * Shows a list dialog with one row per QuakeType and reports the tapped row to a Listener as a
 * QuakeType. It keeps only the context, so one instance can show the dialog more than once.
 */
package com.zalrazo.ui.simulator.historical;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;

public class NewQuakeDialog {

    private final Context context;

    public NewQuakeDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        // The rows follow the order of QuakeType, so the clicked position is the type's ordinal.
        adapter.add(context.getString(R.string.simulator_historical_quake));
        adapter.add(context.getString(R.string.simulator_custom_quake));

        b.setTitle(R.string.simulator_new_quake_title);
        // which is used as an index into QuakeType.values(); a row beyond the enum's size would
        // throw ArrayIndexOutOfBoundsException.
        b.setAdapter(adapter, (dialog, which) -> listener.onQuakeTypeSelected(QuakeType.values()[which]));
        // Builds and shows the dialog, and returns it so the caller can dismiss it.
        return b.show();
    }

    public interface Listener {

        void onQuakeTypeSelected(QuakeType quakeType);

    }
}
