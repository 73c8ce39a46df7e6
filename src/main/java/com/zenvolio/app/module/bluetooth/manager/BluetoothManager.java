/*
 * Keeps one manager that scans for BLE readers, turns scan results into stored Device records and
 * owns one BluetoothConnection per device address. Scans run through BleManager, and each result
 * passes through getDevice, which returns the cached Device for that MAC or creates, saves and
 * caches a new one typed by its advertised name. connect gets the connection via getConnection and
 * relays BleManager's gatt callbacks to the caller's delegate. It stops scanning and starts
 * notifications once connected, and refreshes the gatt cache and stops notifications on
 * disconnect. Both maps are keyed by MAC address and shared by these paths.
 */
package com.zenvolio.app.module.bluetooth.manager;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zenvolio.app.module.bluetooth.connections.BluetoothConnection;
import com.zenvolio.app.module.bluetooth.connections.BubbleConnection;
import com.zenvolio.app.module.bluetooth.constants.ConstantsLibre;
import com.zenvolio.app.module.bluetooth.delegates.BluetoothConnectDelegate;
import com.zenvolio.app.module.bluetooth.delegates.BluetoothScanDelegate;
import com.zenvolio.app.module.bluetooth.model.database.BlueReader;
import com.zenvolio.app.module.bluetooth.model.database.Bubble;
import com.zenvolio.app.module.bluetooth.model.database.Device;
import com.zenvolio.app.module.bluetooth.model.database.MiaoMiao;
import com.zenvolio.app.module.bluetooth.model.database.Watlaa;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.bluetooth.BleManager;
import com.zenvolio.core.bluetooth.callback.BleGattCallback;
import com.zenvolio.core.bluetooth.callback.BleScanCallback;
import com.zenvolio.core.bluetooth.data.BleDevice;
import com.zenvolio.core.bluetooth.exception.BleException;
import com.zenvolio.core.bluetooth.exception.ConnectException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothManager {

    private static final String TAG = BluetoothManager.class.getSimpleName();

    /**
     * volatile, for the double-checked locking in getInstance.
     */
    static volatile BluetoothManager m_instance = null;

    /**
     * One connection per device address, filled lazily by getConnection and emptied by
     * removeConnection.
     */
    private Map<String, BluetoothConnection> connections = new HashMap<>();

    /**
     * Devices by MAC address, seeded from the database in the constructor and extended by
     * getDevice.
     */
    private Map<String, Device> devices = new HashMap<>();


    /**
     * Both ids are read once, when the singleton is built. Every Device created later is stamped
     * with them, even if the current user changes afterwards.
     */
    private Long iid = BaseApplication.getCurrentIid();
    private Long rid = BaseApplication.getCurrentUserId();

    private BluetoothManager() {
        // The cast needs BaseApplication.getContext() to return the Application object. The
        // library is then given logging, a reconnect count of one, and connect and operation
        // timeouts.
        BleManager.getInstance().init((Application) BaseApplication.getContext());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        List<Device> arrDevices = Device.getDevices();

        // A null or empty list leaves the cache empty. A later device with an address already seen
        // replaces the earlier one.
        if (arrDevices != null && arrDevices.size() > 0) {
            for (Device device : arrDevices) {
                devices.put(device.getAddress(), device);
            }
        }
    }


    public static BluetoothManager getInstance() {
        if (m_instance == null) {
            synchronized (BluetoothManager.class) {
                if (m_instance == null) {
                    m_instance = new BluetoothManager();
                }
            }
        }

        return m_instance;
    }

    public void startScan(final BluetoothScanDelegate bluetoothScanDelegate) {
        startScan(null, bluetoothScanDelegate);
    }

    /**
     * When a device is given, its cached connection is told to filterScan and is then dropped, so
     * the next getConnection for that device builds a fresh one.
     */
    public void startScan(@Nullable Device device, final BluetoothScanDelegate bluetoothScanDelegate) {
        if (device != null) {
            BluetoothConnection connection = getConnection(device);
            if (connection != null) {
                connection.filterScan();
            }
            removeConnection(device);
        }

        doScan(bluetoothScanDelegate);
    }

    @Nullable
    public Device getDevice(BleDevice obj) {
        if (obj == null) {
            return null;
        }

        if (obj.getName() == null || obj.getName().length() == 0) {
            return null;
        }

        if (obj.getMac() == null || obj.getMac().length() == 0) {
            return null;
        }


        Device result = devices.get(obj.getMac());

        if (result != null) {
            result.setBleDevice(obj);
            return result;
        }

        result = new Device(obj.getMac(), obj.getName(), null);
        result.setBleDevice(obj);
        result.setIid(iid);
        result.setRid(rid);

        result.setAddress(obj.getMac());
        result.setName(obj.getName());
        result.setNonFixedSlopeEnabled(ConstantsLibre.defaultNonFixedSlopeEnabled);
        result.setWebOOPEnabled(ConstantsLibre.defaultWebOOPEnabled);

        // Name matching is case-sensitive for Bubble (exact), blueReader (exact) and miaomiao
        // (prefix). Only watlaa is lowercased first, so "Watlaa-1" also matches. A name that
        // matches none of these is still saved and cached, with no reader type set.
        if (obj.getName().contentEquals("Bubble")) {
            Bubble bubble = new Bubble();
            bubble.setTimeStampLastBgReading(new Date().getTime());

            result.setBubble(bubble);

        } else if (obj.getName().contentEquals("blueReader")) {
            result.setBlueReader(new BlueReader());
            result.setBleDevice(obj);
        } else if (obj.getName().startsWith("miaomiao")) {
            result.setMiaoMiao(new MiaoMiao());
            result.setBleDevice(obj);

        } else if (obj.getName().toLowerCase().startsWith("watlaa")) {
            result.setWatlaa(new Watlaa());
            result.setBleDevice(obj);
        }


        // Saved before caching, so each new address is stored once. Later changes go through
        // device.update in the connect callbacks.
        result.saveModel();

        devices.put(obj.getMac(), result);

        return result;
    }


    private void doScan(final BluetoothScanDelegate bluetoothScanDelegate) {
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

                List<Device> result = new ArrayList<>();
                if (scanResultList != null && scanResultList.size() > 0) {
                    for (BleDevice bleDevice : scanResultList) {
                        result.add(getDevice(bleDevice));
                    }
                }

                if (bluetoothScanDelegate != null) {
                    bluetoothScanDelegate.onScanFinished(result);
                }
            }

            @Override
            public void onScanStarted(boolean success) {
                if (bluetoothScanDelegate != null) {
                    bluetoothScanDelegate.onScanStarted(success);
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Device device = getDevice(bleDevice);
                if (bluetoothScanDelegate != null) {
                    bluetoothScanDelegate.onScanning(device);
                }
            }
        });

    }

    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    @Nullable
    public static BluetoothConnection getConnection(Device device) {

        if (device == null) {
            return null;
        }

        BluetoothConnection result = getInstance().connections.get(device.getAddress());
        if (result != null) {
            return result;
        }


        if (device.getBubble() != null) {
            result = new BubbleConnection(device, ConstantsLibre.defaultWebOOPEnabled, null, null, ConstantsLibre.defaultNonFixedSlopeEnabled);
            getInstance().connections.put(device.getAddress(), result);
        }
        // other device types have no connection implementation yet
        device.getMiaoMiao();
        device.getWatlaa();
        device.getBlueReader();

        return result;
    }

    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // refresh is a hidden BluetoothGatt method, reached by reflection, that clears the
            // device's cached services. Any exception is logged and gives false.
            Method refresh = gatt.getClass().getMethod("refresh", new Class[0]);
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing gatt device cache: " + e);
        }
        return false;
    }


    public void connect(final Device device, final BluetoothConnectDelegate bluetoothConnectDelegate) {

        if (device == null) {
            if (bluetoothConnectDelegate != null) {
                // Code 0 marks a null device and code 1 a device without a connection.
                bluetoothConnectDelegate.onConnectFail(device, new ConnectException(null, 0));
            }
            return;
        }

        final BluetoothConnection connection = getConnection(device);

        if (connection == null) {
            if (bluetoothConnectDelegate != null) {
                bluetoothConnectDelegate.onConnectFail(device, new ConnectException(null, 1));
            }
            return;
        }
        // Set before connecting, so the connection holds the same delegate that receives the
        // callbacks below.
        connection.setBluetoothConnectDelegate(bluetoothConnectDelegate);

        connection.connect(new BleGattCallback() {
            @Override
            public void onStartConnect() {
                if (bluetoothConnectDelegate != null) {
                    bluetoothConnectDelegate.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice obj, BleException exception) {
                // Each callback resolves its own Device from the BleDevice through getDevice and
                // updates that record. It may be null when the BleDevice lacks a name or MAC.
                Device device = getDevice(obj);
                if (device != null) {
                    device.update();
                }
                if (bluetoothConnectDelegate != null) {
                    bluetoothConnectDelegate.onConnectFail(device, exception);
                }
                connection.setConnected(false);
            }

            @Override
            public void onConnectSuccess(BleDevice obj, BluetoothGatt gatt, int status) {
                Device device = getDevice(obj);
                if (device != null) {
                    device.update();
                }
                // The delegate hears of success first. Scanning then stops, notifications start on
                // the same connection, and only then is it marked connected.
                if (bluetoothConnectDelegate != null) {
                    bluetoothConnectDelegate.onConnectSuccess(device, gatt, status);
                }
                //Stop scan
                stopScan();
                //Start notify
                startNotify(device);
                connection.setConnected(true);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice obj, BluetoothGatt gatt, int status) {
                Device device = getDevice(obj);
                if (device != null) {
                    device.update();
                }
                // The gatt cache is refreshed before notifications stop and before the delegate is
                // told.
                refreshDeviceCache(gatt);
                stopNotify(device);
                if (bluetoothConnectDelegate != null) {
                    bluetoothConnectDelegate.onDisConnected(isActiveDisConnected, device, gatt, status);
                }
                connection.setConnected(false);
            }
        });
    }


    /**
     * A null or empty address is ignored. After removal, the next getConnection for the device
     * builds a new connection.
     */
    private void removeConnection(final Device device) {
        if (device == null || device.getAddress() == null || device.getAddress().length() == 0) {
            return;
        }

        connections.remove(device.getAddress());
    }

    public void disconnect(@Nullable Device device, boolean isManuelDisconnect) {

        if (device == null) {
            return;
        }

        // getConnection creates a connection for a Bubble device that has none cached, so this may
        // disconnect a new connection before dropping it.
        final BluetoothConnection connection = getConnection(device);
        if (connection == null) {
            return;
        }

        connection.disconnect(isManuelDisconnect);
        removeConnection(device);
    }


    private void startNotify(final Device device) {

        // Skips devices without a BleDevice attached. getDevice attaches one for each scan result.
        if (device == null || device.getBleDevice() == null) {
            return;
        }
        final BluetoothConnection connection = getConnection(device);
        if (connection == null) {
            return;
        }
        connection.startNotify();
    }

    private void stopNotify(final Device device) {
        if (device == null || device.getBleDevice() == null) {
            return;
        }
        final BluetoothConnection connection = getConnection(device);
        if (connection == null) {
            return;
        }
        connection.stopNotify();
    }


}
