/*
 * A dialog without a title around a single input. Subclasses pick the layout through the protected
 * constructor, which needs the dialog_input, dialog_title, dialog_left and dialog_right ids. The
 * setters change the input, and the caller's button listeners decide when it closes.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * A dialog that asks for a text: a title, an input and the buttons 取消 and 确定.
 */
public class EditTextDialog extends Dialog {

    private final EditText input;

    public EditTextDialog(Context context) {
        this(context, R.layout.dialog_edit_text);
    }

    /**
     * The layout must contain dialog_input, or the calls on input throw a NullPointerException.
     */
    protected EditTextDialog(Context context, int layout) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        input = (EditText) findViewById(R.id.dialog_input);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setInputType(int inputType) {
        input.setInputType(inputType);
    }

    public void setMaxLength(int maxLength) {
        // Replaces all filters on the input with one length filter.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setInput(String text) {
        input.setText(text);
        // Puts the cursor after the text just set, so typing continues at the end.
        input.setSelection(input.length());
    }

    public EditText getInputEditText() {
        return input;
    }

    public String getInputText() {
        // Not trimmed, unlike the form dialog; surrounding spaces come back as typed.
        return input.getText().toString();
    }

    public void setLeftBtn(View.OnClickListener listener) {
        findViewById(R.id.dialog_left).setOnClickListener(listener);
    }

    public void setRightBtn(View.OnClickListener listener) {
        findViewById(R.id.dialog_right).setOnClickListener(listener);
    }
}
