package com.zenvolio.core.bluetooth.exception;

import android.bluetooth.BluetoothGatt;

/**
 * A failed GATT connection or operation. Its code is the GATT status, so callers that pass their
 * own small numbers (no device, no connection) read them back from getCode as well.
 */
public class ConnectException extends BleException {

    private static final long serialVersionUID = 1L;

    /** Not serializable; lost when the exception is. */
    private transient BluetoothGatt bluetoothGatt;
    private final int gattStatus;

    public ConnectException(BluetoothGatt gatt, int gattStatus) {
        super(gattStatus, describe(gattStatus));
        this.bluetoothGatt = gatt;
        this.gattStatus = gattStatus;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public int getGattStatus() {
        return gattStatus;
    }

    private static String describe(int status) {
        String reason;
        switch (status) {
            case 0x08:
            case 0x93:
                reason = "timed out";
                break;
            case 0x13:
                reason = "closed by the device";
                break;
            case 0x16:
                reason = "closed by this phone";
                break;
            case 0x85:
                reason = "GATT error";
                break;
            case BluetoothGatt.GATT_FAILURE:
                reason = "GATT failure";
                break;
            default:
                reason = null;
        }
        return "GATT connection failed, status " + status + (reason == null ? "" : " (" + reason + ")");
    }
}
