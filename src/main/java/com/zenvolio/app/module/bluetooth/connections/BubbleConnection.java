package com.zenvolio.app.module.bluetooth.connections;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.app.module.bluetooth.delegates.BluetoothConnectDelegate;
import com.zenvolio.app.module.bluetooth.manager.Alert.AlertManager;
import com.zenvolio.app.module.bluetooth.model.database.BgReading;
import com.zenvolio.app.module.bluetooth.model.database.Calibration;
import com.zenvolio.app.module.bluetooth.model.database.Device;
import com.zenvolio.app.module.bluetooth.model.database.Sensor;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.bluetooth.BleManager;
import com.zenvolio.core.bluetooth.callback.BleGattCallback;
import com.zenvolio.core.bluetooth.callback.BleNotifyCallback;
import com.zenvolio.core.bluetooth.exception.BleException;
import com.zenvolio.core.bluetooth.exception.ConnectException;

/**
 * The session with a Bubble transmitter, a reader clipped on a Libre sensor. Each notification of
 * its data characteristic is one reading: its first two bytes, little endian, are the sensor's
 * raw value. The reading's glucose is the raw value through the sensor's last calibration (slope
 * 1 unless the slope may vary), or the raw value itself before any calibration; it is stored,
 * checked against the alerts and announced with {@link #ACTION_NEW_READING}.
 */
public class BubbleConnection implements BluetoothConnection {

    public static final String ACTION_NEW_READING = "com.zenvolio.app.module.bluetooth.NEW_BG_READING";
    static final String SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    static final String DATA = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /** readings older than this (seconds) raise no alert */
    private static final double MAX_AGE_OF_ALERT_RESULTS = 300;

    private final Device device;
    private final boolean nonFixedSlopeEnabled;
    private Sensor sensor;
    private Calibration calibration;
    private BluetoothConnectDelegate delegate;
    private boolean connected;

    /**
     * @param webOOPEnabled whether the web service calibrates; it cannot be had here, so the phone's
     *                      calibration is always the one applied
     * @param sensor      the sensor read, or null for the active one (started with the first reading)
     * @param calibration the calibration applied, or null for the sensor's last one
     */
    public BubbleConnection(Device device, boolean webOOPEnabled, Sensor sensor, Calibration calibration, boolean nonFixedSlopeEnabled) {
        this.device = device;
        this.sensor = sensor;
        this.calibration = calibration;
        this.nonFixedSlopeEnabled = nonFixedSlopeEnabled;
    }

    /** Ends the session before a new scan for this transmitter. */
    @Override
    public void filterScan() {
        if (connected)
            disconnect(false);
    }

    @Override
    public void setBluetoothConnectDelegate(BluetoothConnectDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void connect(BleGattCallback callback) {
        if (device.getBleDevice() == null) {
            callback.onConnectFail(null, new ConnectException(null, 2));
            return;
        }
        BleManager.getInstance().connect(device.getBleDevice(), callback);
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void disconnect(boolean manual) {
        if (device.getBleDevice() != null)
            BleManager.getInstance().disconnect(device.getBleDevice());
    }

    @Override
    public void startNotify() {
        BleManager.getInstance().notify(device.getBleDevice(), SERVICE, DATA, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                if (delegate != null)
                    delegate.onConnectFail(device, exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                onData(data);
            }
        });
    }

    @Override
    public void stopNotify() {
        BleManager.getInstance().stopNotify(device.getBleDevice(), SERVICE, DATA);
    }

    private void onData(byte[] data) {
        if (data == null || data.length < 2)
            return;
        long now = System.currentTimeMillis();
        double raw = (data[0] & 0xff) | (data[1] & 0xff) << 8;
        if (sensor == null)
            sensor = Sensor.getActiveSensor() != null ? Sensor.getActiveSensor() : Sensor.startSensor(now);
        Calibration last = calibration != null ? calibration : Calibration.lastCalibrationForActiveSensor(sensor);
        double glucose = last == null ? raw : raw * (nonFixedSlopeEnabled ? last.getSlope() : 1) + last.getIntercept();
        BgReading.create(sensor, now, raw, glucose);
        if (device.getBubble() != null) {
            device.getBubble().setTimeStampLastBgReading(now);
            device.getBubble().save();
        }
        AlertManager.getInstance().checkAlerts(MAX_AGE_OF_ALERT_RESULTS);
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent(ACTION_NEW_READING));
    }
}
