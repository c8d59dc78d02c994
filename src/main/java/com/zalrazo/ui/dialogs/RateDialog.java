/*
 * Shows the app-rating prompt with three buttons and records the answer in Preferences through
 * setTimeSinceRatingDialogDisplayed. Rate now and No both store Long.MAX_VALUE, while Later stores
 * the current time. Rate now also opens the Play Store screen via AndroidNavigator. Preferences is
 * taken from the Dependencies singleton at construction.
 */
package com.zalrazo.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.preferences.Preferences;

public class RateDialog {

    private final Activity activity;
    private final Preferences preferences;

    public RateDialog(Activity activity) {
        this.activity = activity;
        this.preferences = Dependencies.INSTANCE.getPreferences();
    }

    public AlertDialog show() {

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_positive_btn, (dialogInterface, id) -> onRateNowClicked())
                .setNegativeButton(R.string.rate_dialog_negative_btn, (dialogInterface, id) -> onNoClicked())
                .setNeutralButton(R.string.rate_dialog_neutral_btn, (dialogInterface, id) -> onLaterClicked())
                .show();

        // AlertDialog creates its buttons when shown, so this recoloring must follow show(). The
        // positive action gets the accent color and the other two get the secondary text color.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(activity, R.color.colorSecondaryText));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setTextColor(ContextCompat.getColor(activity, R.color.colorSecondaryText));

        return dialog;
    }

    private void onRateNowClicked() {
        // Writes the same Long.MAX_VALUE that onNoClicked writes, so both answers leave the same
        // stored value.
        preferences.setTimeSinceRatingDialogDisplayed(Long.MAX_VALUE);
        AndroidNavigator.newInstance(activity).openPlayStoreScreen();
    }

    private void onNoClicked() {
        preferences.setTimeSinceRatingDialogDisplayed(Long.MAX_VALUE);
    }

    private void onLaterClicked() {
        // Stores the current time in epoch milliseconds, unlike the Long.MAX_VALUE that the other
        // two answers write.
        preferences.setTimeSinceRatingDialogDisplayed(System.currentTimeMillis());
    }

}
