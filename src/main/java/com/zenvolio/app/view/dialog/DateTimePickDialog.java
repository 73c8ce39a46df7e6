/*
 * Builds a dialog with a date picker above a 24-hour time picker, both started at the parsed
 * initial time or at now, and on 确定 writes the chosen moment into the target view, never earlier
 * than earliest. 取消 closes the dialog and leaves the target's text as it was.
 */
package com.zenvolio.app.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvolio.core.util.CommonTimeUtils;

import java.util.Calendar;

/**
 * Picks a date and time, from the one given (as CommonTimeUtils.formatTime writes it) and not
 * before the earliest, and writes it into a text view the same way.
 */
public class DateTimePickDialog {

    private final Activity activity;
    private final String initial;
    private final long earliest;

    public DateTimePickDialog(Activity activity, String initial, long earliest) {
        this.activity = activity;
        this.initial = initial;
        this.earliest = earliest;
    }

    public void createTimePickDialog(final TextView target) {
        Calendar calendar = Calendar.getInstance();
        // A non-positive parse result counts as no usable time and leaves the calendar at now.
        long start = CommonTimeUtils.parseTime(initial);
        if (start > 0)
            calendar.setTimeInMillis(start);
        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.VERTICAL);
        final DatePicker date = new DatePicker(activity);
        // The date picker's floor is one second before earliest; within the first allowed day,
        // only the clamp on confirm holds the time to earliest.
        date.setMinDate(earliest - 1000);
        date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker time = new TimePicker(activity);
        time.setIs24HourView(true);
        time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(calendar.get(Calendar.MINUTE));
        pickers.addView(date);
        pickers.addView(time);
        new AlertDialog.Builder(activity).setTitle(initial).setView(pickers)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        // Seconds are set to zero, while milliseconds keep those of the moment
                        // this Calendar was made.
                        chosen.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);
                        // Example: with earliest at 10:30 today, choosing 09:00 today writes
                        // 10:30.
                        target.setText(CommonTimeUtils.formatTime(Math.max(chosen.getTimeInMillis(), earliest)));
                    }
                }).show();
        // The target is made visible as soon as the dialog opens, not when a time is confirmed.
        target.setVisibility(View.VISIBLE);
    }
}
