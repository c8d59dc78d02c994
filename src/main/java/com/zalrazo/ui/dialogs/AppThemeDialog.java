/*
 * Shows a two-row list dialog offering light and dark themes and reports the tapped row through
 * Listener. Labels are inserted at the indices given by the theme constants, and show maps the
 * clicked position back to the matching callback. Labels and callbacks stay paired only while
 * those constants remain 0 and 1.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;

import java.util.ArrayList;
import java.util.List;

public class AppThemeDialog {

    private static final int LIGHT_THEME = 0;
    private static final int DARK_THEME = 1;

    private final Context context;

    public AppThemeDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(Listener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        List<String> items = createItems();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        // A position matching neither constant calls nothing. With exactly two rows, that case
        // cannot arise.
        b.setAdapter(adapter, (dialog, which) -> {
            if (LIGHT_THEME == which) {
                listener.onLightThemeClicked();
            } else if (DARK_THEME == which) {
                listener.onDarkThemeClicked();
            }
        });
        return b.show();
    }

    private List<String> createItems() {
        List<String> items = new ArrayList<>();

        items.add(LIGHT_THEME, context.getString(R.string.settings_light_theme));
        items.add(DARK_THEME, context.getString(R.string.settings_dark_theme));

        return items;
    }

    public interface Listener {

        void onLightThemeClicked();

        void onDarkThemeClicked();

    }
}
