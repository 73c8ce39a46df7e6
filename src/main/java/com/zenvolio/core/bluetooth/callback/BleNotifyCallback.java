package com.zenvolio.core.bluetooth.callback;

import com.zenvolio.core.bluetooth.exception.BleException;

/**
 * Told, on the main thread, whether notifications of a characteristic could be switched on, and
 * then given each value the device notifies.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
