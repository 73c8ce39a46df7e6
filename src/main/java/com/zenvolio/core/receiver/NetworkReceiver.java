/*
 * Reports connectivity on demand and by broadcast. isNetConnected reads the active network now,
 * while register and unregister keep a static listener list. One receiver for connectivity changes
 * is registered on the application context with the first listener and removed when the last
 * leaves.
 */
package com.zenvolio.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.network.NetworkStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's connectivity: its state now, and listeners told of each change while any are
 * registered.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private static final List<NetworkStatusListener> listeners = new ArrayList<>();
    private static NetworkReceiver receiver;

    private static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    public static boolean isNetConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    public static void register(NetworkStatusListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice and must be
        // unregistered twice before the receiver goes.
        listeners.add(listener);
        if (receiver == null) {
            receiver = new NetworkReceiver();
            BaseApplication.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregister(NetworkStatusListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            BaseApplication.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo network = activeNetwork();
        boolean connected = network != null && network.isConnected();
        // Iterates a copy so a listener may unregister itself during the callback; each broadcast
        // re-reads the active network, and the type is -1 when disconnected.
        for (NetworkStatusListener listener : new ArrayList<>(listeners))
            listener.onNetworkStatusChanged(connected, connected ? network.getType() : -1);
    }
}
