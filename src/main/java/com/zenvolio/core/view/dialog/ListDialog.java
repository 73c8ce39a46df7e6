/*
 * Builds and shows a dialog without a title that holds a vertical column of buttons. create must
 * be called first, since addItem and dismiss use the dialog it makes. Items are added after the
 * dialog is shown and appear in call order, each list_dialog_width wide.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvolio.core.R;

/**
 * A menu of items; {@link #create(Context)} shows it.
 */
public class ListDialog {

    private Dialog dialog;
    private LinearLayout items;

    /**
     * Each call makes and shows a new dialog; after that, this object reaches only the newest one.
     */
    public ListDialog create(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(items);
        dialog.show();
        return this;
    }

    public ListDialog addItem(String text, View.OnClickListener listener) {
        // Uses the dialog's context, so addItem before create throws a NullPointerException.
        Button item = new Button(dialog.getContext());
        item.setText(text);
        item.setOnClickListener(listener);
        items.addView(item, new LinearLayout.LayoutParams(dialog.getContext().getResources().getDimensionPixelSize(R.dimen.list_dialog_width),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
