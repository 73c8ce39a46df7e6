/*
 * Shows and edits the glucose alert marks held by the UserDefaults singleton. onCreate wires a
 * unit spinner that writes the mg/dL flag, a data-source spinner that shows or hides the address
 * row, and eight rows whose clicks reach onClick. Each of the six mark rows opens a DialogManager
 * number wheel, writes the confirmed value back through the matching setter in the chosen unit,
 * and calls updateValue, which re-reads all six marks and reformats their labels. Switching units
 * only rewrites the flag and calls updateValue, since every getter and setter used here is the
 * chosen-unit variant.
 */
package com.zenvolio.app.module.bluetooth.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.manager.DialogManager;
import com.zenvolio.app.module.bluetooth.utils.UserDefaults;
import com.zenvolio.app.module.bluetooth.utils.Utils;
import com.zenvolio.core.activity.AppBarActivity;

/**
 * Registers itself as the click listener for the eight setting rows; every click, matched or not,
 * also reaches the base class through super.onClick.
 */
public class BluetoothSettingActivity extends AppBarActivity implements View.OnClickListener {
    private static final String TAG = "BluetoothSettingActivity";
    /**
     * Value labels for the six marks, written only by updateValue; all six must be assigned before
     * updateValue first runs at the end of onCreate.
     */
    private TextView urgentHighValue;
    private TextView highValue;
    private TextView urgentLowValue;
    private TextView lowValue;
    private TextView targetValue;
    private TextView limitValue;
    /**
     * Address row, visible only while the second data option is selected.
     */
    private View addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_setting);

        setAppBarTitle("设置");

        Spinner unit = contentView.findViewById(R.id.unit_spinner);
        Spinner data = contentView.findViewById(R.id.data_spinner);
        addressInput =  contentView.findViewById(R.id.address_input);

        // Index 0 is mmol/L and index 1 is mg/dL; both the initial selection below and the
        // listener depend on this order.
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"mmol/L", "mg/dL"});
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unit.setAdapter(unitAdapter);

        // Restores the stored unit so the spinner opens on it, e.g. a stored mg/dL flag selects
        // index 1.
        if (UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl()) {
            unit.setSelection(1);
        } else {
            unit.setSelection(0);
        }

        unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String unitName;
                if (position == 0) {
                    unitName = "mmol/L";
                    // Only the flag is persisted here; the marks are not rewritten, and
                    // updateValue re-reads them through the getters for the chosen unit.
                    UserDefaults.getSingleton().setBloodGlucoseUnitIsMgDl(false);
                } else {
                    unitName = "mg/dL";
                    UserDefaults.getSingleton().setBloodGlucoseUnitIsMgDl(true);
                }
                Log.d(TAG, "onItemSelected(): position: " + position + " unit:" + unitName);
                updateValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // No saved data choice is restored, so the spinner starts on its first entry each time the
        // screen is created, and its listener decides whether the address row shows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"本地监控", "远程监控"});
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        data.setAdapter(dataAdapter);
        data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String dataName;
                if (position == 0) {
                    dataName = "本地监控";
                    // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
                    addressInput.setVisibility(View.GONE);
                } else {
                    dataName = "远程监控";
                    addressInput.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "onItemSelected(): position: " + position + " data:" + dataName);
                // Redraws the marks although this choice does not change which values are read.
                updateValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        contentView.findViewById(R.id.save_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // These rows are looked up on the activity rather than on contentView; updateValue relies
        // on all six being found.
        urgentHighValue = findViewById(R.id.tv_urgent_high_value);
        highValue = findViewById(R.id.tv_high_value);
        urgentLowValue = findViewById(R.id.tv_urgent_low_value);
        lowValue = findViewById(R.id.tv_low_value);
        targetValue = findViewById(R.id.tv_target_value);
        limitValue = findViewById(R.id.tv_limit_high_value);

        findViewById(R.id.urgent_high).setOnClickListener(this);
        findViewById(R.id.high).setOnClickListener(this);
        findViewById(R.id.urgent_low).setOnClickListener(this);
        findViewById(R.id.low).setOnClickListener(this);
        findViewById(R.id.target).setOnClickListener(this);
        findViewById(R.id.limit).setOnClickListener(this);
        findViewById(R.id.alert_kind).setOnClickListener(this);
        findViewById(R.id.alert).setOnClickListener(this);

        // First fill of the labels; later refreshes come from the spinner listeners and from
        // dialog confirms.
        updateValue();
    }

    @SuppressLint("DefaultLocale")
    private void updateValue() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so a caller on any thread can refresh the labels.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // %.2f rounds to two decimals with the default locale, e.g. 5.5 shows as "5.50",
                // or "5,50" where that locale uses a decimal comma.
                urgentHighValue.setText(String.format("%.2f", UserDefaults.getSingleton().getUrgentHighMarkValueInUserChosenUnit()));
                highValue.setText(String.format("%.2f", UserDefaults.getSingleton().getHighMarkValueInUserChosenUnit()));
                urgentLowValue.setText(String.format("%.2f", UserDefaults.getSingleton().getUrgentLowMarkValueInUserChosenUnit()));
                lowValue.setText(String.format("%.2f", UserDefaults.getSingleton().getLowMarkValueInUserChosenUnit()));
                targetValue.setText(String.format("%.2f", UserDefaults.getSingleton().getTargetMarkValueInUserChosenUnit()));
                limitValue.setText(String.format("%.2f", UserDefaults.getSingleton().getLimitMarkValueInUserChosenUnit()));
                getContentView().invalidate();
                getContentView().refreshDrawableState();
            }
        });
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each mark row opens a number dialog seeded with its current value and shows the value the
     * user confirms. The two alert rows open their own screens instead.
     */
    @Override
    public void onClick(View v) {
        // The row id picks which mark is edited; ids matching none of the branches only reach the
        // base handler at the end.
        int id = v.getId();
        // The wheel spans 0..100 mmol/L, in the user's chosen unit.
        int max = UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl() ? (int) Utils.toMgdl(100) : 100;
        if (id == R.id.urgent_high) {
            // The seed value is cast to int, which drops any fraction: a stored 7.8 opens the
            // wheel at 7. On confirm the returned Object must be an Integer, because the int cast
            // unboxes it and any other type throws ClassCastException.
            DialogManager.getNumber(this, max, (int) UserDefaults.getSingleton().getUrgentHighMarkValueInUserChosenUnit(), new DialogManager.CompletedHandler() {
                @Override
                public void onConfirm(Object object) {
                    UserDefaults.getSingleton().setUrgentHighMarkValueInUserChosenUnit((int) object);
                    updateValue();
                }

                // Cancelling leaves the stored mark and its label as they were.
                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.high) {
            // Same seed, confirm and refresh sequence as the urgent-high row, bound to the high
            // mark's getter and setter.
            DialogManager.getNumber(this, max, (int) UserDefaults.getSingleton().getHighMarkValueInUserChosenUnit(), new DialogManager.CompletedHandler() {
                @Override
                public void onConfirm(Object object) {
                    UserDefaults.getSingleton().setHighMarkValueInUserChosenUnit((int) object);
                    updateValue();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.urgent_low) {
            // Same sequence for the urgent-low mark; the shared max means every mark has the same
            // range.
            DialogManager.getNumber(this, max, (int) UserDefaults.getSingleton().getUrgentLowMarkValueInUserChosenUnit(), new DialogManager.CompletedHandler() {
                @Override
                public void onConfirm(Object object) {
                    UserDefaults.getSingleton().setUrgentLowMarkValueInUserChosenUnit((int) object);
                    updateValue();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.low) {
            // Same sequence for the low mark.
            DialogManager.getNumber(this, max, (int) UserDefaults.getSingleton().getLowMarkValueInUserChosenUnit(), new DialogManager.CompletedHandler() {
                @Override
                public void onConfirm(Object object) {
                    UserDefaults.getSingleton().setLowMarkValueInUserChosenUnit((int) object);
                    updateValue();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.target) {
            // Same sequence for the target mark.
            DialogManager.getNumber(this, max, (int) UserDefaults.getSingleton().getTargetMarkValueInUserChosenUnit(), new DialogManager.CompletedHandler() {
                @Override
                public void onConfirm(Object object) {
                    UserDefaults.getSingleton().setTargetMarkValueInUserChosenUnit((int) object);
                    updateValue();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.limit) {
            // Same sequence for the limit mark; its label is tv_limit_high_value.
            DialogManager.getNumber(this, max, (int) UserDefaults.getSingleton().getLimitMarkValueInUserChosenUnit(), new DialogManager.CompletedHandler() {
                @Override
                public void onConfirm(Object object) {
                    UserDefaults.getSingleton().setLimitMarkValueInUserChosenUnit((int) object);
                    updateValue();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.alert_kind) {
            // The two alert rows open their own screens with startActivity, so no result comes
            // back to onActivityResult.
            startActivity(new Intent(this, AlertTypeSettingActivity.class));
        } else if (id == R.id.alert) {
            startActivity(new Intent(this, AlertSettingActivity.class));
        }

        // Runs after every branch, including the dialog ones, whose results arrive later through
        // their handlers.
        super.onClick(v);
    }
}
