/*
 * BluetoothActivity only shows toasts for these calls. BubbleConnection also calls onConnectFail
 * when enabling notifications fails, so that call is not limited to a failed connect.
 */
package com.zenvolio.app.module.bluetooth.delegates;

import android.bluetooth.BluetoothGatt;

import com.zenvolio.app.module.bluetooth.model.database.Device;
import com.zenvolio.core.bluetooth.exception.BleException;

/**
 * Told how a connection to a transmitter goes.
 */
public interface BluetoothConnectDelegate {

    void onStartConnect();

    void onConnectFail(Device device, BleException exception);

    void onConnectSuccess(Device device, BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, Device device, BluetoothGatt gatt, int status);
}
