/*
 * Shows the newest glucose reading and lets the user scan for transmitters and connect one. The
 * reading is redrawn on each resume and on each local ACTION_NEW_READING broadcast, which
 * BubbleConnection sends after storing a reading. The scan button empties the device list and
 * starts a scan through the BluetoothManager singleton, with this screen as the scan delegate.
 * Found devices are appended to two lists kept in step, and a tapped row connects that device with
 * this screen as the connect delegate. Connection outcomes only show toasts.
 */
package com.zenvolio.app.module.bluetooth.activity;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.connections.BubbleConnection;
import com.zenvolio.app.module.bluetooth.delegates.BluetoothConnectDelegate;
import com.zenvolio.app.module.bluetooth.delegates.BluetoothScanDelegate;
import com.zenvolio.app.module.bluetooth.manager.BluetoothManager;
import com.zenvolio.app.module.bluetooth.model.database.BgReading;
import com.zenvolio.app.module.bluetooth.model.database.Device;
import com.zenvolio.app.module.bluetooth.utils.UserDefaults;
import com.zenvolio.app.module.bluetooth.utils.Utils;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.bluetooth.exception.BleException;
import com.zenvolio.core.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The glucose module's main screen: the latest reading, a scan for transmitters, a tap on one to
 * connect it, and the way to the settings and the snoozes.
 */
public class BluetoothActivity extends AppBarActivity implements BluetoothScanDelegate, BluetoothConnectDelegate {

    /**
     * Parallel to the adapter's rows: row i is devices.get(i). Both are appended together in
     * onScanning and cleared together in onClick.
     */
    private final List<Device> devices = new ArrayList<>();
    private ArrayAdapter<String> names;
    private TextView reading;

    /**
     * Registered in onCreate and unregistered in onDestroy, so readings that arrive while the
     * screen is paused still update the text.
     */
    private final BroadcastReceiver newReading = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLatestReading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        setAppBarTitle("血糖");
        reading = findViewById(R.id.bg_value);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.devices);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes devices directly; this holds only because devices and
                // names are changed in step.
                BluetoothManager.getInstance().connect(devices.get(position), BluetoothActivity.this);
            }
        });
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.snooze_alerts).setOnClickListener(this);
        // Stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(newReading, new IntentFilter(BubbleConnection.ACTION_NEW_READING));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the first display and any reading stored while another screen, such as settings
        // or snoozes, was on top.
        showLatestReading();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newReading);
        // Ends any scan this screen started before the screen goes away.
        BluetoothManager.getInstance().stopScan();
        super.onDestroy();
    }

    private void showLatestReading() {
        // The single newest reading of any sensor. A raw value of 0 is allowed, and a calculated
        // value of 0 is excluded.
        List<BgReading> latest = BgReading.getLatestBgReadings(1, null, null, true, false);
        if (latest.isEmpty()) {
            reading.setText("暂无读数");
            return;
        }
        BgReading bg = latest.get(0);
        // The stored value is in mg/dL; this flag chooses the shown unit and its suffix.
        boolean mgDl = UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl();
        // The arrow is added only when BgReading.create found a previous reading of the same
        // sensor within 15 minutes.
        reading.setText(Utils.mgdlToMmolAndToString(mgDl, bg.getCalculatedValue()) + (mgDl ? " mg/dL" : " mmol/L")
                + (bg.isHideSlope() ? "" : " " + bg.slopeArrow()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan) {
            // Clearing both lists together drops the last scan's devices and keeps row positions
            // aligned with devices.
            devices.clear();
            names.clear();
            BluetoothManager.getInstance().startScan(this);
        } else if (v.getId() == R.id.settings) {
            startActivity(new Intent(this, BluetoothSettingActivity.class));
        } else if (v.getId() == R.id.snooze_alerts) {
            startActivity(new Intent(this, SnoozeActivity.class));
        } else {
            // Any other view, such as the app bar's own buttons, goes to the base class.
            super.onClick(v);
        }
    }

    @Override
    public void onScanStarted(boolean success) {
        // Only a failed start shows a toast; a successful start changes nothing on screen.
        if (!success)
            BaseUtils.showToast(this, "请打开蓝牙");
    }

    @Override
    public void onScanning(Device device) {
        // Nameless devices arrive as null and are skipped. A device already listed by equals is
        // not added twice.
        if (device != null && !devices.contains(device)) {
            devices.add(device);
            names.add(device.getName() + "  " + device.getAddress());
        }
    }

    /**
     * Nothing to do: the list is built one device at a time in onScanning.
     */
    @Override
    public void onScanFinished(List<Device> found) {
    }

    @Override
    public void onStartConnect() {
    }

    @Override
    public void onConnectFail(Device device, BleException exception) {
        // The same toast also appears when BubbleConnection fails to enable notifications, because
        // it reports that through this method.
        BaseUtils.showToast(this, "连接失败");
    }

    @Override
    public void onConnectSuccess(Device device, BluetoothGatt gatt, int status) {
        // The device can be null, so the name is left out in that case.
        BaseUtils.showToast(this, "已连接" + (device == null ? "" : device.getName()));
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, Device device, BluetoothGatt gatt, int status) {
        BaseUtils.showToast(this, "已断开" + (device == null ? "" : device.getName()));
    }
}
