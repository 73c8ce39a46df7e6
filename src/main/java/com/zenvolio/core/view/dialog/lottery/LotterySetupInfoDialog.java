/*
 * Shows the dialog_lottery_setup_info form without a title. The setters prefill the two fields
 * with the cursor at the end, the getters read them back trimmed, and the left and right buttons
 * take the caller's listeners.
 */
package com.zenvolio.core.view.dialog.lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zenvolio.core.R;

/**
 * The prize form of an assistant who launches a lottery: the prize name, the number of prizes
 * and the buttons 取消 and 确定.
 */
public class LotterySetupInfoDialog extends Dialog {

    private final EditText nameInput;
    private final EditText numInput;

    public LotterySetupInfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lottery_setup_info);
        nameInput = (EditText) findViewById(R.id.prize_name);
        numInput = (EditText) findViewById(R.id.prize_num);
    }

    public void setPrizeName(String text) {
        nameInput.setText(text);
        // Puts the cursor after the prefilled text so typing continues it instead of starting at
        // the front.
        nameInput.setSelection(nameInput.length());
    }

    public void setPrizeNum(String text) {
        numInput.setText(text);
        numInput.setSelection(numInput.length());
    }

    public String getPrizeName() {
        return nameInput.getText().toString().trim();
    }

    /**
     * Parses the trimmed text. An empty, non-numeric or out-of-int-range value gives 0, while " 12
     * " gives 12 and "-3" gives -3, so both 0 and negatives reach the caller.
     */
    public int getPrizeNum() {
        try {
            return Integer.parseInt(numInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setLeftBtn(View.OnClickListener listener) {
        findViewById(R.id.dialog_left).setOnClickListener(listener);
    }

    public void setRightBtn(View.OnClickListener listener) {
        findViewById(R.id.dialog_right).setOnClickListener(listener);
    }
}
