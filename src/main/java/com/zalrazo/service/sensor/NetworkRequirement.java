/*
 * Tracks whether a Wi-Fi network is connected by listening for Wi-Fi network state broadcasts. The
 * receiver updates the satisfied flag and tells the listener on a connect, or on a disconnect
 * after having been satisfied, and removes itself once no listener is left. stopListening
 * unregisters and clears the state, guarded by a flag that is set only when a broadcast has
 * arrived.
 */
package com.zalrazo.service.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zalrazo.utils.BroadcastReceiverUtils;

public class NetworkRequirement implements Requirement {

    private Context context;
    boolean isRegistered;
    boolean isNetworkRequirementSatisfied;
    Listener listener;

    public NetworkRequirement(Context context) {
        this.context = context;
    }

    final BroadcastReceiver connectionChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Registration is marked here, on the first delivered broadcast, and stopListening
                // unregisters only once it is set.
                isRegistered = true;
                NetworkInfo extraNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (extraNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && extraNetworkInfo.isConnected()) {
                    // A connect is reported on every such broadcast, even when already satisfied.
                    isNetworkRequirementSatisfied = true;
                    if (listener != null) {
                        listener.onSatisfied();
                    }
                } else if (isNetworkRequirementSatisfied && !extraNetworkInfo.isConnected()) {
                    // A disconnect is reported only after a connect, so a not-connected broadcast
                    // right after starting stays silent.
                    isNetworkRequirementSatisfied = false;
                    if (listener != null) {
                        listener.onNotSatisfied();
                    }

                }
                // With no listener left, the receiver removes itself on the next Wi-Fi state
                // broadcast.
                if (listener == null) {
                    context.unregisterReceiver(this);
                }
            }
        }
    };

    @Override
    public void startListening(Listener listener) {
        this.listener = listener;
        context.registerReceiver(connectionChangedReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void stopListening() {
        listener = null;
        if (isRegistered) {
            BroadcastReceiverUtils.unregisterBroadcastSafe(context, connectionChangedReceiver);
            isRegistered = false;
        }
        isNetworkRequirementSatisfied = false;
    }

    @Override
    public boolean isSatisfied() {
        return isNetworkRequirementSatisfied;
    }

    @Override
    public void destroy() {
        stopListening();
        // After this the context is null, so startListening would throw; destroy must be the last
        // call.
        context = null;
    }
}
