package com.zenvolio.core.bluetooth.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * A remote BLE device as a scan found it: the platform device, its MAC address and the signal
 * strength it was seen with. Serializable, since saved models carry it; a deserialized copy finds
 * its platform device again by MAC address.
 */
public class BleDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient BluetoothDevice device;
    private final String mac;
    /** The name when this was built, for when the platform cannot give it any more. */
    private final String name;
    private final int rssi;

    public BleDevice(BluetoothDevice device) {
        this(device, 0);
    }

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.mac = device == null ? null : device.getAddress();
        this.name = nameOf(device);
        this.rssi = rssi;
    }

    @SuppressWarnings("deprecation")
    public BluetoothDevice getDevice() {
        if (device == null && mac != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
                device = adapter.getRemoteDevice(mac);
            }
        }
        return device;
    }

    public String getName() {
        String current = nameOf(getDevice());
        return current != null ? current : name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    /** Null when the device has no name yet or the app may not read it (no connect permission). */
    private static String nameOf(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }
}
