// Stand-in for Answers: analytics events go to Android's log instead of the Answers service.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    /**
     * Null until Fabric has been started with an Answers kit.
     */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "Content view " + event);
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, "Sign up " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "Custom " + event);
    }
}
