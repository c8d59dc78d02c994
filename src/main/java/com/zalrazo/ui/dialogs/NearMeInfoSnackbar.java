/*
 * Shows a Snackbar with the near-me message on the given view, plus an action button that calls
 * Listener.onFilterClicked. LENGTH_INDEFINITE sets no timeout, so it stays until dismissed or
 * replaced.
 */
package com.zalrazo.ui.dialogs;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.zalrazo.R;

public class NearMeInfoSnackbar {

    private final View view;

    public NearMeInfoSnackbar(View view) {
        this.view = view;
    }

    public void show(final Listener listener) {
        Snackbar.make(view, R.string.near_me_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.near_me_open_filter, v -> listener.onFilterClicked())
                .show();
    }

    public interface Listener {

        void onFilterClicked();

    }

}
