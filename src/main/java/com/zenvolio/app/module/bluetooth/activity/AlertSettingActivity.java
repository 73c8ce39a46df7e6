/*
 * Presents a menu of nine alert kinds, each row showing how many entries are stored for that kind.
 * update reads all counts in one AlertEntry.getAllEntryCount call and writes them into the
 * matching labels; it runs on creation and on every resume. Tapping a row maps its view id to an
 * AlertKind and opens AlertKindSettingActivity with that kind as the "alertKind" extra, so the
 * counts are read again when the user comes back.
 */
package com.zenvolio.app.module.bluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.model.database.AlertEntry;
import com.zenvolio.core.activity.AppBarActivity;

import java.util.Map;

public class AlertSettingActivity extends AppBarActivity implements View.OnClickListener {

    /**
     * Each count label, filled by update, pairs with a clickable row of the same name without the
     * tv_ prefix.
     */
    private TextView tv_urgent_low;
    private TextView tv_low;
    private TextView tv_urgent_high;
    private TextView tv_high;
    private TextView tv_fast_rise;
    private TextView tv_fast_drop;
    private TextView tv_loss;
    private TextView tv_calibration;
    private TextView tv_low_power;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert_setting);

        setAppBarTitle("警报设置");

        tv_urgent_low = findViewById(R.id.tv_urgent_low);
        tv_low = findViewById(R.id.tv_low);
        tv_urgent_high = findViewById(R.id.tv_urgent_high);
        tv_high = findViewById(R.id.tv_high);
        tv_fast_rise = findViewById(R.id.tv_fast_rise);
        tv_fast_drop = findViewById(R.id.tv_fast_drop);
        tv_loss = findViewById(R.id.tv_loss);
        tv_calibration = findViewById(R.id.tv_calibration);
        tv_low_power = findViewById(R.id.tv_low_power);

        // The activity handles all nine row clicks itself in onClick, which tells the rows apart
        // by view id.
        findViewById(R.id.urgent_low).setOnClickListener(this);
        findViewById(R.id.low).setOnClickListener(this);
        findViewById(R.id.urgent_high).setOnClickListener(this);
        findViewById(R.id.high).setOnClickListener(this);
        findViewById(R.id.fast_rise).setOnClickListener(this);
        findViewById(R.id.fast_drop).setOnClickListener(this);
        findViewById(R.id.loss).setOnClickListener(this);
        findViewById(R.id.calibration).setOnClickListener(this);
        findViewById(R.id.low_power).setOnClickListener(this);

        update();
    }

    private void update(){
        // The map is keyed by each kind's integer type. The view names differ from the kind names:
        // urgent_low shows verylow, urgent_high shows veryhigh, loss shows missedreading and
        // low_power shows batterylow, and onClick uses the same pairing.
        Map<Integer, Integer> count = AlertEntry.getAllEntryCount();
        tv_urgent_low.setText(String.valueOf(count.get(AlertKind.verylow.getType())));
        tv_low.setText(String.valueOf(count.get(AlertKind.low.getType())));
        tv_urgent_high.setText(String.valueOf(count.get(AlertKind.veryhigh.getType())));
        tv_high.setText(String.valueOf(count.get(AlertKind.high.getType())));
        tv_fast_rise.setText(String.valueOf(count.get(AlertKind.fastrise.getType())));
        tv_fast_drop.setText(String.valueOf(count.get(AlertKind.fastdrop.getType())));
        tv_loss.setText(String.valueOf(count.get(AlertKind.missedreading.getType())));
        tv_calibration.setText(String.valueOf(count.get(AlertKind.calibration.getType())));
        tv_low_power.setText(String.valueOf(count.get(AlertKind.batterylow.getType())));
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id not listed, so such clicks start nothing and only reach the base
        // handler.
        AlertKind alertKind = null;
        switch (v.getId()){
            case R.id.urgent_low:
                alertKind = AlertKind.verylow;
                break;
            case R.id.low:
                alertKind = AlertKind.low;
                break;
            case R.id.urgent_high:
                alertKind = AlertKind.veryhigh;
                break;
            case R.id.high:
                alertKind = AlertKind.high;
                break;
            case R.id.fast_rise:
                alertKind = AlertKind.fastrise;
                break;
            case R.id.fast_drop:
                alertKind = AlertKind.fastdrop;
                break;
            case R.id.loss:
                alertKind = AlertKind.missedreading;
                break;
            case R.id.calibration:
                alertKind = AlertKind.calibration;
                break;
            case R.id.low_power:
                alertKind = AlertKind.batterylow;
                break;
            default:
                break;
        }
        if(alertKind != null){
            Intent intent = new Intent(this, AlertKindSettingActivity.class);
            // The kind goes in as a serializable extra under the key that AlertKindSettingActivity
            // reads back with getSerializableExtra.
            intent.putExtra("alertKind", alertKind);
            startActivity(intent);
        }
        // The base class handler still runs after any navigation.
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        // Refreshing here brings the counts up to date after returning from
        // AlertKindSettingActivity; on first start it repeats the call made in onCreate.
        update();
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
        super.onActivityResult(requestCode,resultCode, data);
    }

}
