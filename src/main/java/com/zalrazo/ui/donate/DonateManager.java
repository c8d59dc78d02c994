package com.zalrazo.ui.donate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalrazo.R;

/**
 * "Support development": opens the support page in the browser.
 */
public class DonateManager {

    /**
     * This activity both reads the URL string and starts the browser.
     */
    private final Activity activity;

    public DonateManager(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // The URL is read on each start, so it follows the current resources.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.donate_url)));
        // Without a browser the call does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
