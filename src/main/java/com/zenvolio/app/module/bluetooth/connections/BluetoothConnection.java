package com.zenvolio.app.module.bluetooth.connections;

import com.zenvolio.app.module.bluetooth.delegates.BluetoothConnectDelegate;
import com.zenvolio.core.bluetooth.callback.BleGattCallback;

/**
 * A session with one transmitter: connect, take its data while notifications are on, disconnect.
 */
public interface BluetoothConnection {

    /** the next scan looks for this transmitter */
    void filterScan();

    void setBluetoothConnectDelegate(BluetoothConnectDelegate delegate);

    void connect(BleGattCallback callback);

    void setConnected(boolean connected);

    void disconnect(boolean manual);

    void startNotify();

    void stopNotify();
}
