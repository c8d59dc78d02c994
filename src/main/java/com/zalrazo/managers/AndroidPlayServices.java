/*
 * Checks Google Play services availability and shows its resolution dialog. Checks run against the
 * application context, while dialogs need the activity. Every call into GoogleApiAvailability is
 * wrapped in a catch of Throwable that reports through the shared logger's collect. As a result
 * none of these methods throw: available returns false and getStatusString returns null on
 * failure.
 */
package com.zalrazo.managers;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalrazo.Dependencies;
import com.zalrazo.RequestCode;
import com.zalrazo.ui.abs.AbsActivity;

public final class AndroidPlayServices implements PlayServices {

    private final AbsActivity activity;
    private final Context context;

    private AndroidPlayServices(AbsActivity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static AndroidPlayServices newInstance(AbsActivity activity) {
        return new AndroidPlayServices(activity);
    }

    @Override
    public boolean available() {
        int playServicesAvailable;
        try {
            playServicesAvailable =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (Throwable e) {
            Dependencies.INSTANCE.getLogger().collect(e);
            // CANCELED is not SUCCESS, so a thrown check makes available() return false instead of
            // propagating.
            playServicesAvailable = ConnectionResult.CANCELED;
        }

        if (playServicesAvailable == ConnectionResult.SUCCESS) return true;

        return false;
    }

    @Override
    public void resolveError() {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int playServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(context);
            if (playServicesAvailable != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(playServicesAvailable)) {
                    // The dialog needs a live window; on a finishing or destroyed activity it is
                    // skipped and the error stays unresolved.
                    if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
                        // The user's choice comes back to the activity under
                        // PLAY_SERVICES_RESOLUTION_REQUEST.
                        googleApiAvailability.getErrorDialog(activity, playServicesAvailable,
                                RequestCode.PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
                }
            }
        } catch (Throwable e) {
            Dependencies.INSTANCE.getLogger().collect(e);
        }
    }

    @Override
    public String getStatusString() {
        // Stays null if the lookup throws, so callers must accept a null status.
        String statusString = null;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int playServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(context);
            statusString = googleApiAvailability.getErrorString(playServicesAvailable);
        } catch (Throwable e) {
            Dependencies.INSTANCE.getLogger().collect(e);
        }
        return statusString;
    }
}
