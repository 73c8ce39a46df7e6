package com.zenvolio.app.module.bluetooth.delegates;

import com.zenvolio.app.module.bluetooth.model.database.Device;

import java.util.List;

/**
 * Told of a scan for transmitters; a device without a name is reported as null.
 */
public interface BluetoothScanDelegate {

    void onScanStarted(boolean success);

    void onScanning(Device device);

    void onScanFinished(List<Device> devices);
}
