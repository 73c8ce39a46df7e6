package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zenvolio.core.R;

/**
 * A dialog without a title or frame, for content such as a loading indicator.
 */
public class MyCustomDialog extends Dialog {

    public MyCustomDialog(Context context) {
        super(context, R.style.MyCustomDialog);
    }
}
