package com.zenvolio.core.bluetooth.callback;

import android.bluetooth.BluetoothGatt;

import com.zenvolio.core.bluetooth.data.BleDevice;
import com.zenvolio.core.bluetooth.exception.BleException;

/**
 * Told how a connection to a device goes, on the main thread. A connection succeeds once the
 * device's services are discovered; it fails after its reconnect attempts are used up.
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * @param isActiveDisConnected true when the app ended the connection with
     *                             BleManager.disconnect, false when the link was lost
     */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);
}
