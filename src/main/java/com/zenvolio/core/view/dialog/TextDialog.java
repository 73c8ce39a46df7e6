/*
 * Shows a dialog built from the dialog_text layout and keeps its head, title and button row, which
 * the other methods fill or change after it is on screen. create must come first: before it runs,
 * every field is null and the other methods throw a NullPointerException. The buttons are added in
 * call order and do not close the dialog by themselves.
 */
package com.zenvolio.core.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * A message dialog with an optional head and a row of buttons; {@link #create(Activity)} shows it.
 */
public class TextDialog {

    private Dialog dialog;
    private TextView headView;
    private TextView titleView;
    private LinearLayout buttons;

    /**
     * The activity gives the dialog its window, and the dialog is shown before any text or button
     * is set.
     */
    public TextDialog create(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text);
        headView = (TextView) dialog.findViewById(R.id.dialog_head);
        titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        buttons = (LinearLayout) dialog.findViewById(R.id.dialog_buttons);
        dialog.show();
        return this;
    }

    public void setHead(String head) {
        headView.setText(head);
        // Made visible here; nothing in this class hides it again.
        headView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 shares the row equally: two buttons each take half.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * The key listener sees keys such as back before the dialog's default handling.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
    }
}
