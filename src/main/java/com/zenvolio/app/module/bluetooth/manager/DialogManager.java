/*
 * Opens modal pickers and editors and hands each result back through a CompletedHandler: number
 * and list wheels, an alert type wheel, text and digit entry dialogs, a 24-hour time picker, and
 * full-screen editors for AlertType and AlertEntry records. Each static entry point builds a
 * dialog, pushes its inputs through setters, then shows it. The fragments read those fields in
 * onCreateView, so the setters must run before show. The two editors chain into the simpler
 * dialogs, and each callback writes the answer into the record being edited and redraws through
 * update(). Only the editors' save and delete buttons call save() or delete() on a record.
 */
package com.zenvolio.app.module.bluetooth.manager;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.model.database.AlertEntry;
import com.zenvolio.app.module.bluetooth.model.database.AlertType;
import com.zenvolio.app.module.bluetooth.utils.UserDefaults;
import com.zenvolio.app.module.bluetooth.utils.Utils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, and every call creates a new dialog or fragment, so nothing carries over between
 * two showings.
 */
public class DialogManager {



    /**
     * The lower bound defaults to 0. For example, max 10 and selectedValue 3 show a wheel from 0
     * to 10 resting on 3.
     */
    public static void getNumber(FragmentActivity activity, int max, int selectedValue, CompletedHandler completedHandler){
        getNumber(activity,0,max,selectedValue,completedHandler);
    }

    /**
     * The setters only store the values here, because a new fragment has no picker until
     * onCreateView, which then applies min, max and the selected value.
     */
    public static void getNumber(FragmentActivity activity, int min, int max, int selectedValue, CompletedHandler completedHandler){
        NumberPickerFragment f = new NumberPickerFragment();
        // The dialogFullScreen theme supplies the look, and onStart widens the window.
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogFullScreen);
        f.setMax(max);
        f.setMin(min);
        f.setSelectedValue(selectedValue);
        f.setCompletedHandler(completedHandler);
        f.show(activity.getSupportFragmentManager(), "NumberPickerFragment");
    }

    /**
     * Passing null opens the editor on a new AlertType filled with defaults. Otherwise the
     * switches and sub-dialogs change the given object in place.
     */
    public static void getAlertType(FragmentActivity activity, AlertType object, CompletedHandler completedHandler){
        AlertTypeEditFragment f = new AlertTypeEditFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogFullScreen);
        f.setAlertType(object);
        f.setCompletedHandler(completedHandler);
        // The editor needs the activity as the context for the name and snooze-period dialogs it
        // opens.
        f.setActivity(activity);
        f.show(activity.getSupportFragmentManager(), "AlertTypeEditFragment");
    }

    /**
     * A null entry makes the editor build a new one of alertKind, so alertKind must be non-null in
     * that case. The title is appended to the editor's heading after an add or update prefix.
     */
    public static void getAlertEntry(FragmentActivity activity, AlertEntry object, AlertKind alertKind,String title, CompletedHandler completedHandler){
        AlertEntryEditFragment f = new AlertEntryEditFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogFullScreen);
        f.setAlertEntry(object);
        f.setAlertKind(alertKind);
        f.setCompletedHandler(completedHandler);
        f.setActivity(activity);
        f.setTitle(title);
        f.show(activity.getSupportFragmentManager(), "AlertEntryEditFragment");
    }




    /**
     * Validates on the confirm button and keeps the dialog open with a toast until the text
     * passes. For example, with maxLength 10, "abc" confirms, while " abc" and "abc " are refused
     * because of the space.
     */
    public static void getText(final Context context, final String text, final String title, final int maxLength, final CompletedHandler completedHandler){

        final EditTextDialog dialog = new EditTextDialog(context);
        dialog.setTitle(title);
        dialog.setMaxLength(maxLength);
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setHint("输入文本");
        dialog.setInput(text);
        // Cancel dismisses first and then reports onCancel, whatever was typed.
        dialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(completedHandler != null){
                    completedHandler.onCancel();
                }
            }
        });
        dialog.setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field gets its own prompt, checked before the whitespace rules.
                if (dialog.getInputText().isEmpty()) {
                    BaseUtils.showToastTop(context, "请输入文本");
                    return;
                }

                // Catches input made only of ASCII spaces or control characters, since trim strips
                // characters up to U+0020.
                if (dialog.getInputText().trim().equals("")) {
                    BaseUtils.showToastTop(context, title + "输入不规范");
                    return;
                }

                // A leading ASCII or full-width (U+3000) space is refused. Because trim does not
                // remove U+3000, this check is also what rejects input made only of full-width
                // spaces.
                if (dialog.getInputText().startsWith(" ") || dialog.getInputText().startsWith("　")) {
                    BaseUtils.showToastTop(context, title + "输入不规范");
                    return;
                }

                // Applies the same rule to a trailing space, so inner spaces such as "a b" are the
                // only ones allowed.
                if (dialog.getInputText().endsWith(" ") || dialog.getInputText().endsWith("　")) {
                    BaseUtils.showToastTop(context, title + "输入不规范");
                    return;
                }

                // Checked here in addition to setMaxLength on the dialog. When the text is too
                // long, the dialog stays open.
                if (dialog.getInputText().length() > maxLength) {
                    BaseUtils.showToastTop(context, title + "输入过长");
                } else {

                    // On success the dialog is dismissed before the handler receives the String.
                    dialog.dismiss();
                    if(completedHandler != null){
                        completedHandler.onConfirm(dialog.getInputText());
                    }

                }
            }

        });
        dialog.show();
    }


    /**
     * Unlike getText, the confirm button shows no validation prompts: the typed text goes straight
     * to Integer.parseInt after spaces are removed.
     */
    public static void getNumberPad(final Context context, final String text, final String title, final CompletedHandler completedHandler){

        final EditTextDialog dialog = new EditTextDialog(context);
        dialog.setTitle(title);
        // Input is limited to 9 characters, so its digits always fit in an int, and restricted to
        // the number keyboard.
        dialog.setMaxLength(9);
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);

        dialog.setHint("输入数字");
        dialog.setInput(text);
        dialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(completedHandler != null){
                    completedHandler.onCancel();
                }
            }
        });
        dialog.setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止文本内容全部是空格，然后提交出现类型转换异常
                String digits = dialog.getInputText().replaceAll(" ", "");
                // Blank input confirms 0 instead of failing. For example, " 4 2" becomes "42" and
                // confirms 42, and "  " becomes "" and confirms 0.
                int number = 0;
                if (!digits.isEmpty()) {
                    number = Integer.parseInt(digits);
                }

                // Dismisses first, then hands the number to the handler as an autoboxed Integer,
                // which the editors cast back with (Integer).
                dialog.dismiss();
                if(completedHandler != null){
                    completedHandler.onConfirm(number);
                }

            }

        });
        dialog.show();
    }


    /**
     * The minutes argument is a minute-of-day count. It is split into hour and minute for a
     * 24-hour TimePickerDialog and rebuilt the same way when a time is set.
     */
    public static void getTime(final Context context, final int minutes,final String title, final CompletedHandler completedHandler){

        // For example, 1439 gives hour 23 and minute 59. The range that round-trips is 0 to 1439,
        // since onTimeSet can only return hours 0 to 23.
        int hour = minutes/60;
        int minute =   minutes % 60;
        //最后一个参数表示是否是二十四小时制

        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                if(completedHandler != null){
                    // Rebuilds the minute-of-day value, so picking 7:15 confirms 7 * 60 + 15 =
                    // 435. Only this listener reaches the handler. No cancel listener is set, so
                    // closing the picker without setting a time never calls onCancel.
                    completedHandler.onConfirm(hourOfDay*60+minute);
                }
            }
        },hour,minute, true);

        timePickerDialog.setTitle(title);

        timePickerDialog.show();

    }




    /**
     * Shows a wheel of every AlertType that AlertType.getAllAlertTypes returns, preselecting the
     * one whose id equals selectedType's id. A null selectedType starts on the first entry.
     */
    public static void chooseAlertType(FragmentActivity activity, AlertType selectedType, CompletedHandler completedHandler){
        AlertTypeListFragment f = new AlertTypeListFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogFullScreen);
        f.setSelectedType(selectedType);
        f.setCompletedHandler(completedHandler);
        f.show(activity.getSupportFragmentManager(), "AlertTypeListFragment");
    }




    /**
     * Each list item pairs a display text with a Number. selectedValue may be null to start on the
     * first item, and confirm passes the chosen item's Number, not its index.
     */
    public static void getListItem(FragmentActivity activity, List<ListPickerFragment.ListPickerItem> list, Number selectedValue,  CompletedHandler completedHandler){
        ListPickerFragment f = new ListPickerFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogFullScreen);
        f.setCompletedHandler(completedHandler);
        f.setList(list);
        f.setSelectedValue(selectedValue);
        f.show(activity.getSupportFragmentManager(), "ListPickerFragment");
    }


    /**
     * NumberPicker
     */
    public static class NumberPickerFragment extends DialogFragment {

        /**
         * Package-private bounds, copied into the picker in onCreateView. Both default to 0, so a
         * caller that never sets them gets a one-value wheel.
         */
        int max = 0 ;
        int min = 0 ;
        /**
         * Reported as is on confirm. After creation, only the value-change listener below changes
         * it.
         */
        private int selectedValue;
        private NumberPicker numberPicker;
        private CompletedHandler completedHandler;

        /**
         * Recolors the wheel's selection dividers by reflection: it finds NumberPicker's private
         * field named mSelectionDivider and swaps in a ColorDrawable of R.color.blue. If no such
         * field exists nothing changes, and any reflection or resource error is printed and
         * ignored, leaving the default divider.
         */
        private void setNumberPickerDividerColor(NumberPicker picker) {
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(
                                getResources().getColor(R.color.blue));
                        pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops after the first matching field, since a field name is unique within
                    // one class.
                    break;
                }
            }
        }

        /**
         * Wires the buttons and the wheel listener before setting the range and value. A setValue
         * call from code does not fire onValueChange, so selectedValue keeps the caller's value
         * until the user turns the wheel.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_number_picker, container, false);

            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedHandler != null){
                        completedHandler.onCancel();
                    }
                    dismiss();
                }
            });

            v.findViewById(R.id.comfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedHandler != null){
                        // Confirms the selectedValue field, not numberPicker.getValue(), then
                        // dismisses.
                        completedHandler.onConfirm(selectedValue);
                    }
                    dismiss();
                }
            });



            numberPicker = v.findViewById(R.id.picker);

            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    selectedValue = newVal;
                }
            });

            numberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.valueOf(value);
                }
            });
            // The range goes in before setValue because NumberPicker clamps the value to its
            // current range. NumberPicker also throws on a negative min or max, so both bounds
            // must be 0 or more.
            numberPicker.setMinValue(min);
            numberPicker.setMaxValue(max);
            numberPicker.setValue(selectedValue);

            setNumberPickerDividerColor(numberPicker);
            // A touch that reaches the full-screen container view dismisses the dialog without
            // calling either handler method. Returning false leaves the touch unconsumed.
            v.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });
            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs after super.onStart, when the dialog's window is available, and sets it to
            // MATCH_PARENT in both width and height so the layout's container fills the screen.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }

        /**
         * Updates a live picker if the view already exists. Before onCreateView it only stores the
         * bound.
         */
        public void setMax(int max) {
            if(numberPicker != null){
                numberPicker.setMaxValue(max);
            }
            this.max = max;
        }

        public void setMin(int min) {
            if(numberPicker != null){
                numberPicker.setMinValue(min);
            }
            this.min = min;
        }

        /**
         * Only stores the value. Unlike the bound setters, it does not touch a live picker.
         */
        public void setSelectedValue(int selectedValue) {
            this.selectedValue = selectedValue;
        }


        public void setCompletedHandler(CompletedHandler completedHandler) {
            this.completedHandler = completedHandler;
        }
    }




    /**
     * ListPicker
     */
    public static class ListPickerFragment extends DialogFragment {



        /**
         * Picker index i shows and returns the item at list position i.
         */
        private List<ListPickerItem> list = new ArrayList<>();
        /**
         * Starts as the caller's requested value. onCreateView then overwrites it with the matched
         * item's value object.
         */
        private Number selectedValue = null;
        private NumberPicker numberPicker;
        private CompletedHandler completedHandler;

        /**
         * Stores the caller's list reference. The formatter and listener read from it by index
         * while the dialog is open.
         */
        public void setList(List<ListPickerItem> list) {
            this.list = list;
        }

        private void setNumberPickerDividerColor(NumberPicker picker) {
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(
                                getResources().getColor(R.color.blue));
                        pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_number_picker, container, false);

            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedHandler != null){
                        completedHandler.onCancel();
                    }
                    dismiss();
                }
            });



            v.findViewById(R.id.comfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedHandler != null){
                        completedHandler.onConfirm(selectedValue);
                    }
                    dismiss();

                }
            });

            numberPicker = v.findViewById(R.id.picker);

            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Maps the new index back to its item, so confirm returns that item's Number.
                    // For example, index 2 of items with values 10, 20 and 30 confirms 30.
                    ListPickerItem listPickerItem = list.get(newVal);
                    selectedValue = listPickerItem.getValue();
                }
            });

            numberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Labels each wheel position with the item's text instead of its index.
                    ListPickerItem listPickerItem = list.get(value);
                    return listPickerItem.getText();
                }
            });
            numberPicker.setMinValue(0);
            // The list must hold at least one item, since an empty list makes the max -1, which
            // NumberPicker rejects.
            numberPicker.setMaxValue(list.size()-1);

            // Items are matched by intValue(), so a selected value of 2.0 or 2.7 matches an item
            // whose value is 2. If nothing matches, setValue is not called. The item shown is the
            // value a confirm without a turn of the wheel returns.
            if (selectedValue != null) {
                for (int i = 0; i < list.size(); i++) {
                    ListPickerItem item = list.get(i);
                    if(selectedValue.intValue()==item.getValue().intValue()){
                        numberPicker.setValue(i);
                        break;
                    }
                }
            }else {
                numberPicker.setValue(0);

            }
            // Replaces the request with the shown item's own Number, so a request of 2.7 that
            // matches an item of value 2 confirms that item's value 2. With no match, the item at
            // whatever index the picker holds supplies the value.
            selectedValue = list.get(numberPicker.getValue()).getValue();

            setNumberPickerDividerColor(numberPicker);

            v.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });

            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }



        public void setSelectedValue(Number selectedValue) {
            this.selectedValue = selectedValue;
        }

        public void setCompletedHandler(CompletedHandler completedHandler) {
            this.completedHandler = completedHandler;
        }


        /**
         * One wheel row: text is the label shown and value is what confirm hands back. The value
         * is compared by intValue() when preselecting.
         */
        public static class ListPickerItem implements Serializable {

            private Number value;
            private String text;

            public Number getValue() {
                return value;
            }

            public void setValue(Number value) {
                this.value = value;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }

    }



    /**
     * AlertTypeListPicker
     */
    public static class AlertTypeListFragment extends DialogFragment {

        /**
         * Holds the caller's object until the wheel turns, then an element of alertTypeList.
         * Confirm reports it, so it stays null if the caller passed null and the wheel is not
         * turned.
         */
        private AlertType selectedType = null;
        private NumberPicker numberPicker;

        /**
         * Replaced on every onCreateView by a fresh load of all alert types, so the wheel lists
         * what exists when the view is built.
         */
        private List<AlertType> alertTypeList = new ArrayList<>();
        private CompletedHandler completedHandler;

        public void setSelectedType(AlertType selectedType) {
            this.selectedType = selectedType;
        }

        public void setCompletedHandler(CompletedHandler completedHandler) {
            this.completedHandler = completedHandler;
        }

        private void setNumberPickerDividerColor(NumberPicker picker) {
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(
                                getResources().getColor(R.color.blue));
                        pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            alertTypeList = AlertType.getAllAlertTypes();

            View v = inflater.inflate(R.layout.fragment_number_picker, container, false);

            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedHandler != null){
                        completedHandler.onCancel();
                    }
                    dismiss();
                }
            });



            v.findViewById(R.id.comfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedHandler != null){
                        // Without a wheel turn, this is the object passed to setSelectedType, not
                        // the list element with the same id.
                        completedHandler.onConfirm(selectedType);
                    }
                    dismiss();

                }
            });

            numberPicker = v.findViewById(R.id.picker);

            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Picker index i is list position i, so the type turned to replaces the
                    // selection.
                    selectedType = alertTypeList.get(newVal);
                }
            });

            numberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    AlertType alertType = alertTypeList.get(value);
                    return alertType.getName();
                }
            });
            // 先设置范围，否则 setValue 会被限制在默认范围内
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(alertTypeList.size()-1);

            if (selectedType != null) {
                for (int i = 0; i < alertTypeList.size(); i++) {
                    AlertType alertType = alertTypeList.get(i);
                    // Matches on id with equals, so a separate object for the same record still
                    // preselects it. selectedType's id must not be null.
                    if(selectedType.getId().equals(alertType.getId())){
                        numberPicker.setValue(i);
                        break;
                    }
                }
            }else {
                numberPicker.setValue(0);

            }

            setNumberPickerDividerColor(numberPicker);

            v.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });

            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }

    }


    /**
     * AlertTypeEdit
     */
    public static class AlertTypeEditFragment extends DialogFragment implements View.OnClickListener {

        /**
         * The record under edit. The switches and sub-dialogs change it in place, so when the
         * caller passed an object, that object is changed too, and cancel does not undo those
         * changes.
         */
        private AlertType alertType;
        private TextView tv_name;
        private SwitchButton enable_switch;
        private SwitchButton vibration;
        private SwitchButton mute;
        private SwitchButton snooze;

        private TextView snoozeperiod;

        private Button cancelButton;
        private Button deleteButton;
        private Button saveButton;

        /**
         * Controls the delete button. It is false for a new type, and for an existing one it is
         * true only when no alert entries use it.
         */
        private boolean removeable;
        private CompletedHandler completedHandler;
        private FragmentActivity activity;

        public void setActivity(FragmentActivity activity) {
            this.activity = activity;
        }

        public void setAlertType(AlertType alertType) {
            this.alertType = alertType;
        }

        public void setCompletedHandler(CompletedHandler completedHandler) {
            this.completedHandler = completedHandler;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_alert_type_edit, container, false);
            TextView tv_title = v.findViewById(R.id.tv_title);
            // A null type means adding: a new AlertType is filled with defaults (enabled, vibrate,
            // snooze every 60 minutes, mute override off, empty sound name), and removeable stays
            // false.
            if(alertType == null){
                alertType = new AlertType();
                alertType.setEnabled(true);
                alertType.setName("Default");
                alertType.setOverridemute(false);
                alertType.setSnooze(true);
                alertType.setSnoozeperiod(60);
                alertType.setSoundname("");
                alertType.setVibrate(true);

                tv_title.setText("新增警报类型");
            }else {
                tv_title.setText("编辑警报类型");
                // An alert type still referenced by one or more entries cannot be deleted. The
                // count is read once, when the view is built.
                if( AlertEntry.getEntryCount( alertType) > 0){
                    removeable = false;
                }else {
                    removeable = true;
                }
            }

            tv_name = v.findViewById(R.id.tv_name);
            enable_switch = v.findViewById(R.id.enable_switch);
            vibration = v.findViewById(R.id.vibration);
            mute = v.findViewById(R.id.mute);
            snooze = v.findViewById(R.id.snooze);
            snoozeperiod = v.findViewById(R.id.snoozeperiod);


            cancelButton = v.findViewById(R.id.cancel_button);
            deleteButton = v.findViewById(R.id.delete_button);
            saveButton = v.findViewById(R.id.save_button);


            // The name and snooze-minute rows open sub-dialogs through onClick below.
            v.findViewById(R.id.name).setOnClickListener(this);
            v.findViewById(R.id.minutes).setOnClickListener(this);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedHandler != null){
                        completedHandler.onCancel();
                    }
                    dismiss();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletes, reports a status string, then dismisses. The button is disabled
                    // unless removeable, so this runs only for an existing type with no entries.
                    alertType.delete();
                    if(completedHandler != null){
                        completedHandler.onConfirm("删除成功");
                    }
                    dismiss();

                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the edited object and dismisses before reporting, unlike delete, which
                    // reports first.
                    alertType.save();
                    dismiss();
                    if(completedHandler != null){
                        completedHandler.onConfirm("保存成功");
                    }

                }
            });


            // Each switch writes straight into alertType and then redraws every row through
            // update.
            enable_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alertType.setEnabled(isChecked);
                    update();
                }
            });

            vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alertType.setVibrate(isChecked);
                    update();
                }
            });

            mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alertType.setOverridemute(isChecked);
                    update();
                }
            });

            snooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alertType.setSnooze(isChecked);
                    update();
                }
            });

            // Draws the initial state once all views and listeners exist. update reads every view
            // field, so it must not run before they are found.
            update();
            return v;
        }

        /**
         * Copies each field of alertType into the views and enables delete according to
         * removeable. It is the single place this screen is redrawn.
         */
        private void update(){
            enable_switch.setChecked(alertType.isEnabled());
            vibration.setChecked(alertType.isVibrate());
            mute.setChecked(alertType.isOverridemute());
            snooze.setChecked(alertType.isSnooze());

            tv_name.setText(alertType.getName());
            // The period is shown with a minute unit after it, so 60 shows as 60 followed by that
            // unit.
            snoozeperiod.setText(alertType.getSnoozeperiod() + "分钟");

            deleteButton.setEnabled(removeable);
        }

        @Override
        public void onStart() {
            super.onStart();
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }


        @Override
        public void onClick(View v) {
            // Opens the sub-dialog for the tapped row, and its handler writes the answer and
            // redraws. The update after the switch runs at once, before any answer arrives.
            switch (v.getId()){
                case R.id.name:

                    // The name is limited to 10 characters and must pass getText's space checks
                    // before it is written.
                    DialogManager.getText(activity,alertType.getName(), "名称", 10, new CompletedHandler() {
                        @Override
                        public void onConfirm(Object object) {
                            alertType.setName((String) object);
                            update();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    break;
                case R.id.minutes:

                    // The current period is prefilled as text. Confirming blank input sets the
                    // period to 0, as getNumberPad turns blank input into 0.
                    DialogManager.getNumberPad(activity, alertType.getSnoozeperiod() + "","延后时间", new CompletedHandler() {
                        @Override
                        public void onConfirm(Object object) {
                            // getNumberPad confirms an Integer, so this cast holds.
                            alertType.setSnoozeperiod( (Integer)  object);
                            update();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    break;



            }
            update();
        }
    }


    /**
     * AlertEntryEdit
     */
    public static class AlertEntryEditFragment extends DialogFragment implements View.OnClickListener {

        /**
         * The record under edit, changed in place by the sub-dialogs. Cancel leaves those changes
         * on the object.
         */
        private AlertEntry alertEntry;
        private AlertKind alertKind;
        private TextView tv_alert_time;
        private TextView tv_alert_type;
        private TextView tv_alert_value;

        private Button cancelButton;
        private Button deleteButton;
        private Button saveButton;

        /**
         * False for a new entry and true for an existing one. No usage check applies here.
         */
        private boolean removeable;
        private CompletedHandler completedHandler;
        private FragmentActivity activity;
        private String text_title;

        public void setTitle(String text_title) {
            this.text_title = text_title;
        }

        public void setActivity(FragmentActivity activity) {
            this.activity = activity;
        }

        public void setAlertEntry(AlertEntry alertEntry) {
            this.alertEntry = alertEntry;
        }

        public void setAlertKind(AlertKind alertKind) {
            this.alertKind = alertKind;
        }

        public void setCompletedHandler(CompletedHandler completedHandler) {
            this.completedHandler = completedHandler;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_alert_entry_edit, container, false);
            TextView tv_title = v.findViewById(R.id.tv_title);
            // A null entry means adding: a new AlertEntry gets the default alert type, a value of
            // 50 and the type code of alertKind.
            if(alertEntry == null){
                tv_title.setText("新增" + text_title);
                alertEntry = new AlertEntry();
                alertEntry.setAlertType(   AlertType.getDefaultAlertType());
                alertEntry.setValue( 50);
                alertEntry.setAlertkind(alertKind.getType());

                removeable = false;

            }else {
                tv_title.setText("更新" + text_title);
                 removeable = true;

            }

            tv_alert_time = v.findViewById(R.id.tv_alert_time);
            tv_alert_type = v.findViewById(R.id.tv_alert_type);
            tv_alert_value = v.findViewById(R.id.tv_alert_value);

            cancelButton = v.findViewById(R.id.cancel_button);
            deleteButton = v.findViewById(R.id.delete_button);
            saveButton = v.findViewById(R.id.save_button);

            // The start, type and value rows open sub-dialogs through onClick below.
            v.findViewById(R.id.alert_start).setOnClickListener(this);
            v.findViewById(R.id.alert_type).setOnClickListener(this);
            v.findViewById(R.id.alert_value).setOnClickListener(this);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(completedHandler != null){
                        completedHandler.onCancel();
                    }
                    dismiss();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Deletes the record, reports a status string, then dismisses. The button
                        // is disabled for a new entry.
                        alertEntry.delete();

                    if(completedHandler != null){
                        completedHandler.onConfirm("删除成功");
                    }
                    dismiss();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves and reports before dismissing, in the opposite order from
                    // AlertTypeEditFragment's save.
                    alertEntry.save();

                    if(completedHandler != null){
                        completedHandler.onConfirm("保存成功");
                    }
                    dismiss();
                }
            });


            // Fills the views once they and the delete button have been found.
            update();
            return v;
        }

        private void update(){

            deleteButton.setEnabled(removeable);

            // The start time is stored as minutes since midnight. For example, 570 splits into
            // hour 9 and minute 30 and is shown as 9:30, and 545 as 9:05.
            int hour = alertEntry.getStart() / 60;
            int minute = alertEntry.getStart() % 60;
            tv_alert_time.setText(String.format("%d:%02d", hour, minute));

            tv_alert_type.setText(alertEntry.getAlertType().getName());

            // A glucose value is stored in mg/dL and shown in the user's blood-glucose unit; the
            // other kinds' minutes, hours or percent are shown as they are.
            boolean isMgdl = UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl();
            tv_alert_value.setText(holdsGlucose() ? Utils.mgdlToMmolAndToString(isMgdl, alertEntry.getValue()) + (isMgdl ? "mg/dL" : "mmol/L") : String.valueOf(alertEntry.getValue()));


        }

        /**
         * @return whether the entry's value is a glucose level or change, kept in mg/dL
         */
        private boolean holdsGlucose() {
            // Every kind other than these three counts as glucose, so any other AlertKind value is
            // treated as a glucose level here.
            return alertKind != AlertKind.missedreading && alertKind != AlertKind.calibration && alertKind != AlertKind.batterylow;
        }

        @Override
        public void onStart() {
            super.onStart();
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.alert_start:
                    // Prefills the 24-hour picker with the stored minute-of-day start. A set time
                    // comes back as minutes, so 21:45 is stored as 1305.
                    DialogManager.getTime(activity, alertEntry.getStart(), "开始时间",   new CompletedHandler() {
                        @Override
                        public void onConfirm(Object object) {
                            alertEntry.setStart(  (Integer)object );
                            update();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;


                case R.id.alert_type:
                    // Preselects the entry's current type by id. The chosen AlertType object then
                    // replaces the entry's type.
                    DialogManager.chooseAlertType(activity, alertEntry.getAlertType(),  new CompletedHandler() {
                        @Override
                        public void onConfirm(Object object) {

                            alertEntry.setAlertType( (AlertType) object );

                            update();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;


                case R.id.alert_value:
                    // A glucose value is entered in the user's unit and stored in mg/dL.
                    boolean inMmol = holdsGlucose() && !UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl();
                    // The mmol/L prefill is rounded to a whole number because the pad accepts
                    // digits only. When the unit is mg/dL or the kind is not glucose, the stored
                    // integer is prefilled as is.
                    DialogManager.getNumberPad(activity, (inMmol ? Math.round(Utils.toMmol(alertEntry.getValue())) : alertEntry.getValue()) + "","警报值", new CompletedHandler() {
                        @Override
                        public void onConfirm(Object object) {
                            // Glucose kinds pass the typed number through Utils.checkToMgdl and
                            // round it to an int before storing. Other kinds store the typed
                            // Integer unchanged, so a typed 30 stays 30.
                            alertEntry.setValue(holdsGlucose() ? (int) Math.round(Utils.checkToMgdl((Integer) object)) : (Integer) object);
                            update();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    break;



            }
            // Runs at once, before the sub-dialog answers. The handlers redraw again after writing
            // their result.
            update();
        }
    }





    /**
     * The onConfirm payload type depends on the caller. getNumber, getNumberPad and getTime pass
     * an Integer, and getText passes a String. getListItem passes the shown item's Number.
     * chooseAlertType passes an AlertType, which may be null. The edit fragments pass a status
     * String on save and on delete, not the edited object.
     */
    public  static abstract class CompletedHandler  {

        /**
         * Receives the dialog's result. The class comment lists the payload type each caller
         * sends, and the receiver must cast to match.
         */
        abstract public void onConfirm(Object object);
        /**
         * Called by every cancel button here. getTime has no cancel path, and dismissing a picker
         * by touching its container calls neither method.
         */
        abstract public void onCancel();

    }



}
