/*
 * Shows and toggles the snooze state for nine alert kinds, reading and changing it through the
 * AlertManager singleton. onCreate pairs each kind with its label and switch in two EnumMaps, sets
 * each switch from the current snooze state, and only then attaches its listener. Switching on
 * opens AlertManager's picker and refreshes the labels when it finishes, while switching off calls
 * unSnooze and refreshes. update rewrites every label with the time its snooze ends, or clears it.
 */
package com.zenvolio.app.module.bluetooth.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.manager.Alert.AlertManager;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.model.alert.SnoozeParameters;
import com.zenvolio.core.activity.AppBarActivity;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class SnoozeActivity extends AppBarActivity {
    /**
     * Keyed by the nine kinds wired in onCreate; update looks labels up for every AlertKind value,
     * not only these keys.
     */
    private EnumMap<AlertKind, TextView> textViewMap = new EnumMap<AlertKind, TextView>(AlertKind.class);
    private EnumMap<AlertKind, SwitchButton> switchButtonMap = new EnumMap<AlertKind, SwitchButton>(AlertKind.class);
    /**
     * Formats the snooze end time to the minute in the device's default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_snooze);

        setAppBarTitle("延后报警");

        // detail1 to detail9 and enable_switch1 to enable_switch9 use the same kind order, so a
        // kind's label and switch share an index.
        textViewMap.put(AlertKind.verylow, contentView.findViewById(R.id.detail1));
        textViewMap.put(AlertKind.low, contentView.findViewById(R.id.detail2));
        textViewMap.put(AlertKind.fastdrop, contentView.findViewById(R.id.detail3));
        textViewMap.put(AlertKind.high, contentView.findViewById(R.id.detail4));
        textViewMap.put(AlertKind.veryhigh, contentView.findViewById(R.id.detail5));
        textViewMap.put(AlertKind.fastrise, contentView.findViewById(R.id.detail6));
        textViewMap.put(AlertKind.missedreading, contentView.findViewById(R.id.detail7));
        textViewMap.put(AlertKind.calibration, contentView.findViewById(R.id.detail8));
        textViewMap.put(AlertKind.batterylow, contentView.findViewById(R.id.detail9));

        switchButtonMap.put(AlertKind.verylow, contentView.findViewById(R.id.enable_switch1));
        switchButtonMap.put(AlertKind.low, contentView.findViewById(R.id.enable_switch2));
        switchButtonMap.put(AlertKind.fastdrop, contentView.findViewById(R.id.enable_switch3));
        switchButtonMap.put(AlertKind.high, contentView.findViewById(R.id.enable_switch4));
        switchButtonMap.put(AlertKind.veryhigh, contentView.findViewById(R.id.enable_switch5));
        switchButtonMap.put(AlertKind.fastrise, contentView.findViewById(R.id.enable_switch6));
        switchButtonMap.put(AlertKind.missedreading, contentView.findViewById(R.id.enable_switch7));
        switchButtonMap.put(AlertKind.calibration, contentView.findViewById(R.id.enable_switch8));
        switchButtonMap.put(AlertKind.batterylow, contentView.findViewById(R.id.enable_switch9));

        for (Map.Entry<AlertKind, SwitchButton> item : switchButtonMap.entrySet()) {
            // Held in a final local so the anonymous listener and picker handlers capture this
            // row's kind.
            final AlertKind alertKind = item.getKey();
            SwitchButton sb = item.getValue();

            try {
                // The checked state is set before the listener is attached, so restoring it
                // neither opens the picker nor unsnoozes.
                sb.setChecked(AlertManager.getInstance().getSnoozeParameters(alertKind).getSnoozeValue().isSnoozed());

                sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning a switch on opens the snooze picker. Cancel turns the switch
                        // back off, and finish refreshes the labels to show the snooze set.
                        if (isChecked) {
                            AlertManager.getInstance().createPickerViewData(SnoozeActivity.this, alertKind, new AlertManager.ActionHandler() {
                                @Override
                                public void onCancel() {
                                    buttonView.setChecked(false);
                                }

                                @Override
                                public void onFinished() {
                                    update();
                                }
                            });
                        } else {
                            // Clears this kind's snooze and then redraws every label, not only
                            // this row's.
                            AlertManager.getInstance().unSnooze(alertKind);
                            update();
                        }
                    }
                });
            } catch (Exception e) {
                // A failure for one kind is logged and leaves that switch without a listener,
                // while the loop continues with the next kind.
                Log.e(TAG, e.toString());
            }
        }

        // Fills the labels once, after every switch has been wired.
        update();
    }

    @SuppressLint("SetTextI18n")
    private void update() {
        // Iterates all AlertKind values; a kind missing from textViewMap yields a null label, and
        // the exception from setText is caught and logged below.
        for (AlertKind alertKind : AlertKind.values()) {
            try {
                SnoozeParameters parameters = AlertManager.getInstance().getSnoozeParameters(alertKind);
                TextView tv = textViewMap.get(alertKind);

                if (parameters.getSnoozeValue().isSnoozed()) {
                    // Despite its name, this is when the snooze ends: the current time plus the
                    // remaining seconds converted to milliseconds, e.g. 1800 remaining seconds
                    // gives a time 30 minutes ahead.
                    Date now = new Date(System.currentTimeMillis() + parameters.getSnoozeValue().getRemainingSeconds() * 1000);
                    tv.setText("延后到:" + simpleDateFormat.format(now));
                } else {
                    // An unsnoozed kind gets an empty label, so no earlier end time stays on
                    // screen.
                    tv.setText("");
                }
            } catch (Exception e) {
                // An error for one kind is logged and the loop goes on, so the other labels are
                // still updated.
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
