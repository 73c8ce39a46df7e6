/*
 * Lists the stored alert types by name and lets the user edit or add them. reloadData fetches all
 * types with AlertType.getAllAlertTypes and rebinds the list; it runs on creation, on each resume
 * and after each confirmed dialog. A row tap opens DialogManager's type dialog for that type, and
 * the app-bar add icon opens it with null. A confirm reloads the list and shows the returned
 * message as a toast.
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
import com.zenvolio.app.module.bluetooth.model.database.AlertType;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertTypeSettingActivity extends AppBarActivity implements View.OnClickListener {

    public class AlertKindArrayAdapter extends ArrayAdapter<AlertType> {

        private Context context;
        private List<AlertType> values;

        public AlertKindArrayAdapter(Context context, List<AlertType> values) {
            // No layout resource is passed because getView below inflates
            // list_item_bluetooth_alertkind itself and never calls the base version.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item_bluetooth_alertkind, parent, false);
            TextView textView = rowView.findViewById(R.id.title);
            AlertType type = values.get(position);
            // A null type leaves the title text as the layout defines it.
            if(type != null)
                textView.setText(type.getName());
            return rowView;
        }
    }

    private ListView listview;
    /**
     * Replaced in reloadData together with the adapter, so click positions index the list that is
     * displayed.
     */
    private List<AlertType> alertTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert_type_setting);

        setAppBarTitle("警报类型设置");

        setAppBarRightIcon(R.drawable.appbar_add_normal);

        listview = findViewById(R.id.list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertType data = alertTypeList.get(position);
                if(data != null){
                    // The tapped type is passed to the dialog. The confirm result is cast to
                    // String for the toast, so the dialog must return a message string.
                    DialogManager.getAlertType(AlertTypeSettingActivity.this, data, new DialogManager.CompletedHandler() {
                        @Override
                        public void onConfirm(Object o) {
                            reloadData();
                            BaseUtils.showToastTop(AlertTypeSettingActivity.this, (String) o);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still work.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        reloadData();
    }

    private void reloadData(){
        // A null result becomes an empty list, so the adapter and the click handler always have a
        // list to index.
        alertTypeList = AlertType.getAllAlertTypes();
        if(alertTypeList == null)
            alertTypeList = new ArrayList<AlertType>();
        // A fresh adapter is needed because the list object itself has been replaced, not just its
        // contents.
        listview.setAdapter(new AlertKindArrayAdapter(this, alertTypeList));
    }

    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
        // Null takes the place of a type here, unlike the row-tap path; the confirm handling is
        // the same reload and toast.
        DialogManager.getAlertType(this, null, new DialogManager.CompletedHandler() {
            @Override
            public void onConfirm(Object o) {
                reloadData();
                BaseUtils.showToastTop(AlertTypeSettingActivity.this, (String) o);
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
        // Reloading on each resume shows types changed while the screen was hidden; on first start
        // it repeats the load from onCreate.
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
