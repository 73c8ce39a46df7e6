/*
 * Shows and edits the alert entries stored for one alert kind, which arrives as the serializable
 * "alertKind" intent extra. reloadData fetches the entries for that kind and rebinds the list; it
 * runs on creation, on every resume and after each confirmed dialog. Tapping a row opens
 * DialogManager's entry dialog for that entry, while the app-bar add icon opens the same dialog
 * with no entry. Each confirm reloads the list and shows the returned message as a toast. The list
 * field and the adapter are always replaced together, so a tapped position indexes the list that
 * is displayed.
 */
package com.zenvolio.app.module.bluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.manager.DialogManager;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.model.database.AlertEntry;
import com.zenvolio.app.module.bluetooth.model.database.AlertType;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertKindSettingActivity extends AppBarActivity implements View.OnClickListener {

    public class AlertEntryArrayAdapter extends ArrayAdapter<AlertEntry> {

        private Context context;
        private List<AlertEntry> values;

        public AlertEntryArrayAdapter(Context context, List<AlertEntry> values) {
            // No layout resource is passed because getView below inflates its own row layout and
            // never calls the base implementation.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item_bluetooth_alertentry, parent, false);
            TextView textView = rowView.findViewById(R.id.title);
            AlertEntry entry = values.get(position);
            // A null entry leaves the row's title text as the layout defines it.
            if(entry != null){
                StringBuilder sb = new StringBuilder();
                // The start value is split into start/60 and start%60, the minutes in two digits;
                // for example, 545 is shown as "9:05".
                sb.append(String.format("%d:%02d", entry.getStart()/60, entry.getStart()%60)).append(" ").append(entry.getValue()).append(" ");
                // The row reads as the formatted time, then the value, then the type name when the
                // entry has one, each of the first two followed by a space.
                AlertType type = entry.getAlertType();
                if(type!=null)
                    sb.append(type.getName());
                textView.setText(sb.toString());
            }
            return rowView;
        }
    }

    private ListView listview;
    /**
     * Assigned only in reloadData and shared with the adapter, so row positions from clicks index
     * it directly.
     */
    private List<AlertEntry> alertEntryList;
    /**
     * Read from the intent in onCreate and may be null; in that case the default title stays and
     * null is passed on to the entry lookup and the dialogs.
     */
    private AlertKind alertKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert_kind_setting);

        // This fixed title is a fallback that is overwritten below with the kind's own title
        // resource when the extra is present.
        setAppBarTitle("警报设置");
        setAppBarRightIcon(R.drawable.appbar_add_normal);
        alertKind=(AlertKind)getIntent().getSerializableExtra("alertKind");
        if(alertKind!=null){
            setAppBarTitle(getResources().getString(alertKind.getTitleResId()));
        }
        listview = findViewById(R.id.list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertEntry data = alertEntryList.get(position);
                if(data != null){
                    // The tapped entry is passed to the dialog, whereas the app-bar add path
                    // passes null. The confirm callback casts its object to String, so the dialog
                    // must hand back a message string.
                    DialogManager.getAlertEntry(AlertKindSettingActivity.this, data, alertKind, getAppBarTitle(), new DialogManager.CompletedHandler() {
                        @Override
                        public void onConfirm(Object o) {
                            reloadData();
                            BaseUtils.showToastTop(AlertKindSettingActivity.this, (String) o);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the list still scrolls and dispatches
        // item clicks.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        reloadData();
    }

    private void reloadData(){
        // Fetched fresh from storage each time; a null result is replaced by an empty list so the
        // adapter and later get(position) calls have a list to work on.
        alertEntryList = AlertEntry.getAllEntries(alertKind);
        if(alertEntryList == null)
            alertEntryList = new ArrayList<AlertEntry>();
        // A new adapter is set instead of notifying the old one because the list object itself has
        // been replaced.
        listview.setAdapter(new AlertEntryArrayAdapter(this, alertEntryList));
    }

    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
        // Passes null in place of an entry, unlike the row-tap path; the confirm handling is the
        // same reload and toast.
        DialogManager.getAlertEntry(this, null, alertKind, getAppBarTitle(), new DialogManager.CompletedHandler() {
            @Override
            public void onConfirm(Object o) {
                reloadData();
                BaseUtils.showToastTop(AlertKindSettingActivity.this, (String) o);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {


        super.onClick(v);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up entries changed while this screen was in the
        // background; on first start it repeats the load already done in onCreate.
        reloadData();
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
