/*
 * A singleton runs at most one BLE scan and one session per MAC address. A scan gathers devices by
 * address until it is cancelled, replaced or fails, or until its time limit, and then hands the
 * list to onScanFinished. A session moves from CONNECTING through DISCOVERING to CONNECTED, goes
 * back to CONNECTING for a retry, and ends as CLOSED. Each attempt opens a fresh BluetoothGatt
 * under a timeout, and events from any BluetoothGatt other than the session's current one are
 * dropped. Once the session is connected, notification switches and writes wait in a queue, one in
 * flight at a time, each under its own timeout.
 */
package com.zenvolio.core.bluetooth;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvolio.core.bluetooth.callback.BleGattCallback;
import com.zenvolio.core.bluetooth.callback.BleNotifyCallback;
import com.zenvolio.core.bluetooth.callback.BleScanCallback;
import com.zenvolio.core.bluetooth.data.BleDevice;
import com.zenvolio.core.bluetooth.exception.ConnectException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * The app's BLE layer over the platform's Bluetooth API: one scan at a time, and one GATT
 * connection per device (by MAC address) with its notifications and writes. Call it on the main
 * thread; every callback is run there too, GATT events being posted from the binder thread they
 * arrive on. The GATT operations of a connection (notification switches, writes) run one after
 * another, as the platform allows only one in flight.
 */
@SuppressLint("MissingPermission")
public class BleManager {

    private static final String TAG = BleManager.class.getSimpleName();

    /** The client characteristic configuration descriptor, which switches notifications on and off. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The scan limit in milliseconds, counted from a successful start.
     */
    private static final long SCAN_TIME = 10000;
    /** GATT status reported when a connection or an operation takes too long. */
    private static final int STATUS_TIMEOUT = 0x93;

    /**
     * Session states: CONNECTING covers an attempt and the wait before a retry, DISCOVERING covers
     * service discovery after the link is up, CONNECTED is the usable link, and CLOSED is a
     * session that has ended for good.
     */
    private static final int CONNECTING = 0;
    private static final int DISCOVERING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile BleManager instance;

    /**
     * Main-thread handler through which scan and connection timeouts, retries and every GATT event
     * run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one session per MAC address; a session leaves the map when it ends, unless a
     * newer session has taken its place.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    private Application application;
    private boolean logEnabled;
    /**
     * Zero by default, so a connection gets a single attempt.
     */
    private int reConnectCount;
    private long reConnectInterval = 5000;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    /**
     * The running scan, or null; finishScan ignores any Scan that is no longer this one.
     */
    private Scan scan;

    private BleManager() {
    }

    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    /** Must come before connect: GATT connections are opened with this context. */
    public void init(Application application) {
        this.application = application;
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /**
     * A failed connection attempt is retried count times, intervalMillis apart, before
     * onConnectFail is reported.
     */
    public BleManager setReConnectCount(int count, long intervalMillis) {
        // Negative values are clamped to 0. Example: a count of 2 and an interval of 5000 give up
        // to three attempts, with five seconds of waiting after each failure, before
        // onConnectFail.
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, intervalMillis);
        return this;
    }

    /** How long one connection attempt may take, up to discovered services. */
    public BleManager setConnectOverTime(long millis) {
        // Zero or negative values are ignored, and the previous limit is kept.
        if (millis > 0) {
            connectOverTime = millis;
        }
        return this;
    }

    /** How long a notification switch or a write may wait for the device's answer. */
    public BleManager setOperateTimeout(int millis) {
        if (millis > 0) {
            operateTimeout = millis;
        }
        return this;
    }

    /**
     * Scans for BLE devices for ten seconds, reporting each MAC address once. A scan still running
     * is finished first.
     */
    public void scan(BleScanCallback callback) {
        // Finishing the old scan first gives its callback onScanFinished before the new scan
        // starts.
        if (scan != null) {
            finishScan(scan);
        }
        BluetoothAdapter adapter = defaultAdapter();
        Scan newScan = new Scan(callback);
        // scan is set before the platform scan starts, because onFound keeps results only for the
        // current Scan.
        scan = newScan;
        // On failure, the callback still gets a matching pair of calls: onScanStarted(false) and
        // an empty onScanFinished.
        if (adapter == null || !adapter.isEnabled() || !newScan.start(adapter)) {
            log("scan not started: Bluetooth is off or missing");
            scan = null;
            callback.onScanStarted(false);
            callback.onScanFinished(new ArrayList<BleDevice>());
            return;
        }
        // The timeout is posted before announce, so a callback that cancels the scan from
        // onScanStarted also removes the timeout.
        handler.postDelayed(newScan.timeout, SCAN_TIME);
        newScan.announce();
    }

    /** Ends the running scan early; its callback is given what was found so far. */
    public void cancelScan() {
        if (scan != null) {
            finishScan(scan);
        }
    }

    private void finishScan(Scan finished) {
        // A finish for a Scan that was already replaced or finished does nothing, so the timeout,
        // a failure and cancelScan can each call this without producing a second report.
        if (scan != finished) {
            return;
        }
        scan = null;
        handler.removeCallbacks(finished.timeout);
        finished.stop();
        log("scan finished, " + finished.found.size() + " device(s)");
        // A copy of the found devices, in the order they were first seen.
        finished.callback.onScanFinished(new ArrayList<>(finished.found.values()));
    }

    /**
     * Opens a GATT connection to the device, replacing any this manager holds for its MAC
     * address. Returns the first attempt's BluetoothGatt, or null when none could be opened.
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (application == null) {
            throw new IllegalStateException("BleManager.init(Application) was not called");
        }
        // onStartConnect comes first, even when the checks below then fail at once with
        // GATT_FAILURE and a null BluetoothGatt.
        callback.onStartConnect();
        BluetoothAdapter adapter = defaultAdapter();
        if (bleDevice == null || bleDevice.getDevice() == null || adapter == null || !adapter.isEnabled()) {
            log("connect failed: no device, or Bluetooth is off");
            callback.onConnectFail(bleDevice, new ConnectException(null, BluetoothGatt.GATT_FAILURE));
            return null;
        }
        // An older session for the same address is ended without any callback.
        Session old = sessions.remove(bleDevice.getMac());
        if (old != null) {
            old.end();
        }
        Session session = new Session(bleDevice, callback);
        // The session is put in the map before open, because a failure inside open ends it and end
        // removes only a session that is still mapped. In the other order, a closed session would
        // be left in the map.
        sessions.put(bleDevice.getMac(), session);
        session.open();
        // Null when the first attempt could not open a BluetoothGatt, even if retries are still to
        // come.
        return session.gatt;
    }

    /**
     * Closes the device's connection. A connected device reports onDisConnected with
     * isActiveDisConnected true before this returns; an attempt still in progress is dropped
     * without a report.
     */
    public void disconnect(BleDevice bleDevice) {
        Session session = sessionOf(bleDevice);
        if (session == null) {
            return;
        }
        // The state and the BluetoothGatt are read before end, which sets CLOSED and clears gatt.
        boolean wasConnected = session.state == CONNECTED;
        BluetoothGatt gatt = session.gatt;
        session.end();
        log("disconnected " + session.bleDevice.getMac() + " on request");
        if (wasConnected) {
            session.callback.onDisConnected(true, session.bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
        }
    }

    /**
     * Switches on notifications of a characteristic of a connected device: the platform's
     * notification flag, then the client configuration descriptor. Each notified value then goes to
     * onCharacteristicChanged, until stopNotify or the end of the connection.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Session session = sessionOf(bleDevice);
        // find yields null unless the session is CONNECTED and both UUIDs parse and exist on the
        // device.
        BluetoothGattCharacteristic characteristic = session == null ? null : session.find(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            log("notify failed: not connected, or no characteristic " + characteristicUuid);
            callback.onNotifyFailure(new ConnectException(session == null ? null : session.gatt, BluetoothGatt.GATT_FAILURE));
            return;
        }
        // The callback is registered before the switch is confirmed, so values notified in the
        // meantime already reach it; a later notify for the same characteristic replaces it.
        session.notifyCallbacks.put(characteristic.getUuid(), callback);
        session.enqueue(new Operation(Operation.ENABLE_NOTIFY, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, callback));
    }

    /** Stops delivering the characteristic's values at once and switches its notifications off. */
    public void stopNotify(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        Session session = sessionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = session == null ? null : session.find(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return;
        }
        // Removing the callback first stops delivery before the device answers the switch-off.
        session.notifyCallbacks.remove(characteristic.getUuid());
        // The callback is null because finish reports only enabling operations.
        session.enqueue(new Operation(Operation.DISABLE_NOTIFY, characteristic, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, null));
    }

    /** Writes the bytes to a characteristic of a connected device; failures are only logged. */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data) {
        Session session = sessionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = session == null ? null : session.find(serviceUuid, characteristicUuid);
        if (characteristic == null || data == null) {
            log("write dropped: not connected, no characteristic " + characteristicUuid + " or no data");
            return;
        }
        // The bytes are cloned, so changes the caller makes after this call do not alter what is
        // written.
        session.enqueue(new Operation(Operation.WRITE, characteristic, data.clone(), null));
    }

    private Session sessionOf(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) {
            return null;
        }
        return sessions.get(bleDevice.getMac());
    }

    @SuppressWarnings("deprecation")
    private static BluetoothAdapter defaultAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private void runOnMain(Runnable task) {
        // Scan results are handled inline when they already arrive on the main thread, and posted
        // to it otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * One scan: the platform scan it runs, the devices found by MAC address, and its time limit.
     * Devices found while the platform scan starts are reported right after onScanStarted.
     */
    private final class Scan {

        final BleScanCallback callback;
        /**
         * Keyed by MAC address in discovery order; only the first sighting of an address, with its
         * signal strength, is kept.
         */
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finishScan(Scan.this);
            }
        };
        /**
         * Stays false until announce; devices found before then are stored but not reported, so
         * onScanning never comes before onScanStarted.
         */
        private boolean announced;
        private BluetoothAdapter adapter;
        private BluetoothLeScanner scanner;
        private ScanCallback scanCallback;
        private BluetoothAdapter.LeScanCallback leScanCallback;

        Scan(BleScanCallback callback) {
            this.callback = callback;
        }

        @SuppressWarnings("deprecation")
        boolean start(BluetoothAdapter adapter) {
            this.adapter = adapter;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A null scanner counts as a failed start.
                    scanner = adapter.getBluetoothLeScanner();
                    if (scanner == null) {
                        return false;
                    }
                    scanCallback = newScanCallback();
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    // Passing no filters reports every advertising device, scanned in low-latency
                    // mode.
                    scanner.startScan(null, settings, scanCallback);
                    return true;
                }
                leScanCallback = newLeScanCallback();
                // Before Lollipop, the older adapter call is used, and its boolean is the start
                // result.
                return adapter.startLeScan(leScanCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "scan could not start", e);
                return false;
            }
        }

        void announce() {
            announced = true;
            callback.onScanStarted(true);
            // Iterates over a copy, and stops when a callback has cancelled or replaced this scan
            // during the loop.
            for (BleDevice bleDevice : new ArrayList<>(found.values())) {
                if (scan != this) {
                    return;
                }
                callback.onScanning(bleDevice);
            }
        }

        @SuppressWarnings("deprecation")
        void stop() {
            try {
                // Stops through whichever API started the scan; a scan that never started has
                // nothing to stop.
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                } else if (leScanCallback != null) {
                    adapter.stopLeScan(leScanCallback);
                }
            } catch (RuntimeException e) {
                // Bluetooth was switched off meanwhile, which ends the scan anyway.
                log("scan stop: " + e);
            }
        }

        void onFound(BluetoothDevice device, int rssi) {
            // Results that arrive after this scan has ended are dropped.
            if (scan != this || device == null || device.getAddress() == null) {
                return;
            }
            if (found.containsKey(device.getAddress())) {
                return;
            }
            BleDevice bleDevice = new BleDevice(device, rssi);
            found.put(device.getAddress(), bleDevice);
            if (announced) {
                callback.onScanning(bleDevice);
            }
        }

        private ScanCallback newScanCallback() {
            return new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onFound(result.getDevice(), result.getRssi());
                        }
                    });
                }

                @Override
                public void onBatchScanResults(final List<ScanResult> results) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            for (ScanResult result : results) {
                                onFound(result.getDevice(), result.getRssi());
                            }
                        }
                    });
                }

                @Override
                public void onScanFailed(final int errorCode) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            log("scan failed, error " + errorCode);
                            // A platform failure ends the scan, still reporting what was found
                            // before it.
                            finishScan(Scan.this);
                        }
                    });
                }
            };
        }

        private BluetoothAdapter.LeScanCallback newLeScanCallback() {
            return new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onFound(device, rssi);
                        }
                    });
                }
            };
        }
    }

    /**
     * A switch of notifications (the client configuration descriptor written with value) or a
     * characteristic write (value written), waiting for the device's answer.
     */
    private static final class Operation {

        static final int ENABLE_NOTIFY = 0;
        static final int DISABLE_NOTIFY = 1;
        static final int WRITE = 2;

        final int kind;
        final BluetoothGattCharacteristic characteristic;
        /**
         * For a notification switch, the value written to the client configuration descriptor; for
         * a write, a copy of the caller's bytes.
         */
        final byte[] value;
        /**
         * Set only for ENABLE_NOTIFY.
         */
        final BleNotifyCallback notifyCallback;

        Operation(int kind, BluetoothGattCharacteristic characteristic, byte[] value, BleNotifyCallback notifyCallback) {
            this.kind = kind;
            this.characteristic = characteristic;
            this.value = value;
            this.notifyCallback = notifyCallback;
        }

        boolean answeredBy(BluetoothGattDescriptor descriptor) {
            // A descriptor answers only a switch, and only when it is the client configuration
            // descriptor of the same characteristic; a descriptor with no characteristic attached
            // is also accepted.
            return kind != WRITE && descriptor != null && CLIENT_CONFIG.equals(descriptor.getUuid())
                    && (descriptor.getCharacteristic() == null || sameCharacteristic(descriptor.getCharacteristic()));
        }

        boolean answeredBy(BluetoothGattCharacteristic written) {
            return kind == WRITE && written != null && sameCharacteristic(written);
        }

        private boolean sameCharacteristic(BluetoothGattCharacteristic other) {
            return other == characteristic || other.getUuid().equals(characteristic.getUuid());
        }
    }

    /**
     * The connection to one device: its attempts (each a fresh BluetoothGatt, retried as
     * configured), its state, its notification callbacks by characteristic and its operation queue.
     * Events of a BluetoothGatt that is no longer the current one are ignored.
     */
    private final class Session {

        final BleDevice bleDevice;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Queue<Operation> operations = new ArrayDeque<>();
        final BluetoothGattCallback gattCallback = new GattEvents(this);
        BluetoothGatt gatt;
        int state = CONNECTING;
        /**
         * Copied when the session is created, so setReConnectCount affects only sessions made
         * afterwards.
         */
        private int retriesLeft = reConnectCount;
        /**
         * The operation in flight, or null when no operation waits for an answer.
         */
        private Operation current;

        private final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                // Acts only while an attempt is still under way; open posts one timeout per
                // attempt.
                if (state == CONNECTING || state == DISCOVERING) {
                    log("connect to " + bleDevice.getMac() + " timed out");
                    attemptFailed(STATUS_TIMEOUT);
                }
            }
        };
        private final Runnable retry = new Runnable() {
            @Override
            public void run() {
                // A session that ended during the wait is not reopened, because end sets CLOSED.
                if (state == CONNECTING) {
                    log("reconnecting to " + bleDevice.getMac() + ", " + retriesLeft + " retries left");
                    open();
                }
            }
        };
        private final Runnable operationTimeout = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    log("operation on " + current.characteristic.getUuid() + " timed out");
                    complete(STATUS_TIMEOUT);
                }
            }
        };

        Session(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        void open() {
            state = CONNECTING;
            // The timeout is posted before connectGatt, so it also covers an attempt whose
            // connection event never comes.
            handler.postDelayed(connectTimeout, connectOverTime);
            BluetoothGatt opened;
            try {
                // autoConnect false asks for a direct connection attempt rather than waiting for
                // the device to become available.
                opened = bleDevice.getDevice().connectGatt(application, false, gattCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "connectGatt failed", e);
                opened = null;
            }
            gatt = opened;
            if (opened == null) {
                // A null BluetoothGatt counts at once as a failed attempt, which may itself
                // schedule a retry.
                attemptFailed(BluetoothGatt.GATT_FAILURE);
            }
        }

        void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            // Events from a released attempt's BluetoothGatt, or events that arrive after the
            // session ended, are dropped.
            if (from != gatt || state == CLOSED) {
                return;
            }
            log(bleDevice.getMac() + " state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A repeated connected event during discovery or after it is ignored.
                if (state != CONNECTING) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    attemptFailed(status);
                    return;
                }
                state = DISCOVERING;
                if (!from.discoverServices()) {
                    attemptFailed(BluetoothGatt.GATT_FAILURE);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link lost after CONNECTED ends the session and reports a passive disconnect; a
                // drop before that is a failed attempt and may be retried.
                if (state == CONNECTED) {
                    end();
                    callback.onDisConnected(false, bleDevice, from, status);
                } else {
                    attemptFailed(status);
                }
            }
        }

        void onServicesDiscovered(BluetoothGatt from, int status) {
            // Discovery results count only for the current attempt, and only while it is
            // discovering.
            if (from != gatt || state != DISCOVERING) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                attemptFailed(status);
                return;
            }
            // Only a successful discovery removes the connect timeout for good.
            handler.removeCallbacks(connectTimeout);
            state = CONNECTED;
            log("connected to " + bleDevice.getMac());
            callback.onConnectSuccess(bleDevice, from, status);
        }

        void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            if (from == gatt && current != null && current.answeredBy(descriptor)) {
                complete(status);
            }
        }

        void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            if (from == gatt && current != null && current.answeredBy(characteristic)) {
                complete(status);
            }
        }

        void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (from != gatt || state != CONNECTED || value == null) {
                return;
            }
            // Values are delivered only for characteristics that have a registered callback.
            BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            if (notifyCallback != null) {
                notifyCallback.onCharacteristicChanged(value);
            }
        }

        /** Closes the failed attempt, then retries it later or reports the failure. */
        private void attemptFailed(int status) {
            handler.removeCallbacks(connectTimeout);
            // gatt is cleared before release, so late events from the failed BluetoothGatt no
            // longer match. Example: with two retries, the third failure reaches onConnectFail.
            BluetoothGatt failed = gatt;
            gatt = null;
            release(failed);
            if (retriesLeft > 0) {
                retriesLeft--;
                state = CONNECTING;
                handler.postDelayed(retry, reConnectInterval);
                return;
            }
            end();
            log("connect to " + bleDevice.getMac() + " failed, status " + status);
            // The exception carries the last attempt's BluetoothGatt, which is already closed, or
            // null if that attempt never opened one.
            callback.onConnectFail(bleDevice, new ConnectException(failed, status));
        }

        /** Ends the session for good, without reporting anything. */
        void end() {
            // CLOSED is set first, so timeouts, retries and events that were already posted do
            // nothing when they run. Queued operations are dropped without any callback.
            state = CLOSED;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(retry);
            handler.removeCallbacks(operationTimeout);
            operations.clear();
            current = null;
            notifyCallbacks.clear();
            // The session removes only itself, so a newer session for the same address stays in
            // the map.
            if (sessions.get(bleDevice.getMac()) == this) {
                sessions.remove(bleDevice.getMac());
            }
            BluetoothGatt closing = gatt;
            gatt = null;
            release(closing);
        }

        private void release(BluetoothGatt closing) {
            if (closing == null) {
                return;
            }
            try {
                // disconnect comes before close; an exception from either is only logged.
                closing.disconnect();
                closing.close();
            } catch (RuntimeException e) {
                log("closing GATT: " + e);
            }
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            if (state != CONNECTED || gatt == null || serviceUuid == null || characteristicUuid == null) {
                return null;
            }
            try {
                BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
                return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        void enqueue(Operation operation) {
            operations.add(operation);
            next();
        }

        /** Starts queued operations until one is waiting for its answer. */
        private void next() {
            // An operation that cannot start is failed at once and the next one is tried; the loop
            // stops when an operation is in flight or the link is not CONNECTED.
            while (current == null && state == CONNECTED && !operations.isEmpty()) {
                Operation operation = operations.poll();
                if (start(operation)) {
                    current = operation;
                    handler.postDelayed(operationTimeout, operateTimeout);
                } else {
                    finish(operation, BluetoothGatt.GATT_FAILURE);
                }
            }
        }

        private boolean start(Operation operation) {
            BluetoothGattCharacteristic characteristic = operation.characteristic;
            try {
                if (operation.kind == Operation.WRITE) {
                    return writeCharacteristic(gatt, characteristic, operation.value);
                }
                boolean enable = operation.kind == Operation.ENABLE_NOTIFY;
                // A failed flag change stops only an enabling operation; a disabling operation
                // goes on to the descriptor write.
                if (!gatt.setCharacteristicNotification(characteristic, enable) && enable) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                // Without a client configuration descriptor, the operation fails.
                return descriptor != null && writeDescriptor(gatt, descriptor, operation.value);
            } catch (RuntimeException e) {
                Log.w(TAG, "GATT operation failed", e);
                return false;
            }
        }

        private void complete(int status) {
            Operation operation = current;
            // current is cleared before finish, so a callback that enqueues a new operation can
            // have it started at once.
            current = null;
            handler.removeCallbacks(operationTimeout);
            finish(operation, status);
            next();
        }

        private void finish(Operation operation, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                log("operation on " + operation.characteristic.getUuid() + " failed, status " + status);
            }
            // Only enabling operations report back; failed writes and failed switch-offs are only
            // logged.
            if (operation.kind != Operation.ENABLE_NOTIFY) {
                return;
            }
            BleNotifyCallback notifyCallback = operation.notifyCallback;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                notifyCallback.onNotifySuccess();
                return;
            }
            // On failure, the callback is unregistered only if a later notify has not replaced it.
            if (notifyCallbacks.get(operation.characteristic.getUuid()) == notifyCallback) {
                notifyCallbacks.remove(operation.characteristic.getUuid());
            }
            notifyCallback.onNotifyFailure(new ConnectException(gatt, status));
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        // From Android 13, the value is passed in the call and success is a status code; on
        // earlier versions, the value is set on the descriptor object first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    @SuppressWarnings("deprecation")
    private static boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Written with the characteristic's own write type.
            return gatt.writeCharacteristic(characteristic, value, characteristic.getWriteType()) == BluetoothStatusCodes.SUCCESS;
        }
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * The platform's GATT callback for one session. It runs on a binder thread, so each event is
     * posted to the main thread, even when it arrives there (as it does under test).
     */
    private final class GattEvents extends BluetoothGattCallback {

        private final Session session;

        GattEvents(Session session) {
            this.session = session;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Events are posted even when they arrive on the main thread, so each one runs after
            // the current task, in the order it arrived.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.onDescriptorWrite(gatt, descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.onCharacteristicWrite(gatt, characteristic, status);
                }
            });
        }

        /** Before Android 13; the value is copied, as the platform reuses the characteristic. */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            changed(gatt, characteristic, value == null ? null : value.clone());
        }

        /** Android 13 and later; does not call the older variant, so each value comes once. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(gatt, characteristic, value == null ? null : value.clone());
        }

        /**
         * Every value reaches the session through the main handler, like the other events.
         */
        private void changed(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.onCharacteristicChanged(gatt, characteristic, value);
                }
            });
        }
    }
}
