/*
 * Shows a two-row list dialog for choosing the alert sound and reports the tapped row through
 * Listener. createItems places each label at the index given by its constant. The click handler in
 * show maps the clicked position back to the callback paired with that constant.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;

import java.util.ArrayList;
import java.util.List;

public class AlertSoundDialog {

    /**
     * Row positions. createItems inserts labels at these indices, and the click handler compares
     * the clicked position against them, so the two must stay in step.
     */
    private static final int DEFAULT_SOUND = 0;
    private static final int CUSTOM_SOUND = 1;

    private final Context context;

    public AlertSoundDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        List<String> items = createItems();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        b.setAdapter(adapter, (dialog, which) -> {
            if (DEFAULT_SOUND == which) {
                listener.onDefaultSoundClicked();
            } else if (CUSTOM_SOUND == which) {
                listener.onCustomSoundClicked();
            }
        });
        return b.show();
    }

    private List<String> createItems() {
        List<String> items = new ArrayList<>();

        // List.add(index, ...) throws if the index is above the current size, so these inserts
        // only work with the constants equal to 0 and 1, in this order.
        items.add(DEFAULT_SOUND, context.getString(R.string.settings_default_sound));
        items.add(CUSTOM_SOUND, context.getString(R.string.settings_custom_sound));

        return items;
    }

    public interface Listener {

        void onDefaultSoundClicked();

        void onCustomSoundClicked();

    }

}
