/*
 * Shows a one-button dialog whose message is the whats_new_message string rendered as HTML through
 * TextUtils.fromHtml, so markup in that resource appears formatted rather than as raw tags. Its
 * only button dismisses it.
 */
package com.zalrazo.ui.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;
import com.zalrazo.utils.TextUtils;

public class WhatsNewDialog {

    private final Activity activity;

    public WhatsNewDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.whats_new_title)
                .setMessage(TextUtils.fromHtml(activity.getString(R.string.whats_new_message)))
                .setPositiveButton(R.string.whats_new_ok, (dialog, id) -> dialog.dismiss())
                .show();
    }

}
