package com.zenvolio.core.bluetooth.callback;

import com.zenvolio.core.bluetooth.data.BleDevice;

import java.util.List;

/**
 * Told how a BLE scan goes, on the main thread: whether it started, each device the first time it
 * is seen, and every device found once the scan ends.
 */
public abstract class BleScanCallback {

    /** False when Bluetooth is off or missing; onScanFinished follows at once with an empty list. */
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
