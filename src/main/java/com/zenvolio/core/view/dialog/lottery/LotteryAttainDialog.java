/*
 * Shows the dialog_lottery_attain layout without a title. The caller sets the prize text and
 * attaches a listener to each of its three buttons, or hides the winners-list one.
 */
package com.zenvolio.core.view.dialog.lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * The dialog shown to a viewer who won: the prize line and the buttons 填写领奖信息, 放弃 and
 * 查看获奖名单.
 */
public class LotteryAttainDialog extends Dialog {

    public LotteryAttainDialog(Context context) {
        super(context);
        // Requested before setContentView, which Android needs for any window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lottery_attain);
    }

    public void setLotteryName(String name) {
        ((TextView) findViewById(R.id.lottery_name)).setText(name);
    }

    /**
     * Each setter looks its view up again by id, so the layout must hold that id, and a later call
     * replaces the earlier listener.
     */
    public void setWinlistBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_winlist).setOnClickListener(listener);
    }

    public void setWinlistBtnHidden() {
        findViewById(R.id.lottery_winlist).setVisibility(View.GONE);
    }

    public void setFillInfoBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_fill_info).setOnClickListener(listener);
    }

    public void setCancelBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_cancel).setOnClickListener(listener);
    }
}
