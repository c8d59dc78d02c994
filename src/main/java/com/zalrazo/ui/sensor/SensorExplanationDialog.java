/*
 * Builds and shows an alert with a title, a message and a single button that dismisses it, then
 * colours that button and returns the dialog.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalrazo.R;

public class SensorExplanationDialog {

    private final Context context;

    public SensorExplanationDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.sensor_explanation_title)
                .setMessage(R.string.sensor_explanation_description)
                .setPositiveButton(R.string.sensor_explanation_button, (di, i) -> di.dismiss())
                .show();
        // The positive button exists only once the dialog has been shown, so it is recoloured
        // after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        return dialog;
    }
}
