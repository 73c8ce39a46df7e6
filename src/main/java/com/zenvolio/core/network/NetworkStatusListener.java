package com.zenvolio.core.network;

/**
 * Told when the device goes on or off line.
 */
public interface NetworkStatusListener {

    /**
     * @param status the type of the network now active (ConnectivityManager.TYPE_*), -1 when none
     */
    void onNetworkStatusChanged(boolean connected, int status);
}
