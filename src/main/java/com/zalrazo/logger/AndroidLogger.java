/*
 * Implements Logger on top of Android's Log, tagging each entry with LOG_TAG. The d, e and w
 * methods print only when LOGS_ON is true. With the flag false none of them reach logcat, while
 * collect always forwards its throwable to Crashlytics whatever the flag says.
 */
package com.zalrazo.logger;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class AndroidLogger implements Logger {

    public static final String LOG_TAG = "Zalrazo";
    /**
     * A compile-time constant, so while it is false every guarded Log call is dead code.
     */
    private static final boolean LOGS_ON = false;

    @Override
    public void d(String message) {
        if (LOGS_ON) {
            Log.d(LOG_TAG, message);
        }
    }

    @Override
    public void e(String message) {
        if (LOGS_ON) {
            Log.e(LOG_TAG, message);
        }
    }

    @Override
    public void e(String message, Throwable e) {
        if (LOGS_ON) {
            Log.e(LOG_TAG, message, e);
        }
    }

    @Override
    public void w(String message) {
        if (LOGS_ON) {
            Log.w(LOG_TAG, message);
        }
    }

    @Override
    public void w(String message, Throwable e) {
        if (LOGS_ON) {
            Log.d(LOG_TAG, message, e);
        }
    }

    @Override
    public void collect(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
