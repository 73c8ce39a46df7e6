package com.zenvolio.core.view.dialog;

import android.content.Context;
import android.widget.CheckBox;

import com.zenvolio.core.R;

/**
 * Asks for an amount of money, and whether those who have the password watch without paying.
 */
public class MoneyPlusEditTextDialog extends EditTextDialog {

    public MoneyPlusEditTextDialog(Context context) {
        super(context, R.layout.dialog_money_edit_text);
    }

    public boolean getNoPayForPassword() {
        return ((CheckBox) findViewById(R.id.dialog_no_pay_for_password)).isChecked();
    }
}
