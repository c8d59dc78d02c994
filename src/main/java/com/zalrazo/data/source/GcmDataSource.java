/*
 * Declares a callback-based lookup of the device's push token.
 */
package com.zalrazo.data.source;

public interface GcmDataSource {

    interface LoadGcmCallback {

        void onGcmLoaded(String token);

        void onGcmLoadFailed();
    }

    void loadGcm(LoadGcmCallback callback);
}
