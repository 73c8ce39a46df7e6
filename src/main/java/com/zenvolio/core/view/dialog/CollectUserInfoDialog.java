/*
 * Inflates a form layout without a title and keeps its three inputs. Callers set the title and the
 * buttons' text and listeners, then read the trimmed inputs. The buttons do not dismiss the dialog
 * by themselves; their listeners must.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * A form dialog that asks for the user's name, mobile number and WeChat id, with a left button
 * and the button 提交.
 */
public class CollectUserInfoDialog extends Dialog {

    private final EditText nameInput;
    private final EditText mobileInput;
    private final EditText wechatInput;

    public CollectUserInfoDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_collect_user_info);
        nameInput = (EditText) findViewById(R.id.info_name);
        mobileInput = (EditText) findViewById(R.id.info_mobile);
        wechatInput = (EditText) findViewById(R.id.info_wechat);
    }

    /**
     * This overload takes a String and sets the layout's own title view, since the window title is
     * turned off.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }

    public void setLeftBtn(String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.dialog_left);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void setRightBtn(View.OnClickListener listener) {
        // Only the listener is set; the right button keeps the text from the layout.
        findViewById(R.id.dialog_right).setOnClickListener(listener);
    }

    public String getInputName() {
        // Trimmed, so an input of only spaces gives an empty string.
        return nameInput.getText().toString().trim();
    }

    public String getInputMobile() {
        return mobileInput.getText().toString().trim();
    }

    public String getInputWechat() {
        return wechatInput.getText().toString().trim();
    }
}
