/*
 * Fetches the Firebase instance-ID token asynchronously and reports it through the callback,
 * either as the token or as a failure.
 */
package com.zalrazo.data.source;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class GcmRepository implements GcmDataSource {

    final Context context;

    public static GcmRepository newInstance(Context context) {
        return new GcmRepository(context);
    }

    public GcmRepository(Context context) {
        this.context = context;
    }

    @Override
    public void loadGcm(LoadGcmCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A task that succeeds but has a null result is reported as a failure, so
                    // onGcmLoaded never receives a token from a missing result.
                    if (task.isSuccessful() && task.getResult() != null) {
                        String gcmToken = task.getResult().getToken();
                        callback.onGcmLoaded(gcmToken);
                    } else {
                        callback.onGcmLoadFailed();
                    }
                });
    }
}
