/*
 * Shows the dialog_lottery_lose layout without a title. The caller sets the prize text and hooks
 * the winners-list button and the close view; this class sets no listener of its own, so closing
 * is left to the caller's listener.
 */
package com.zenvolio.core.view.dialog.lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * The dialog shown to a viewer who did not win: the prize line and the button 查看获奖名单.
 */
public class LotteryLoseDialog extends Dialog {

    public LotteryLoseDialog(Context context) {
        super(context);
        // Placed before setContentView, as window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lottery_lose);
    }

    public void setLotteryName(String name) {
        ((TextView) findViewById(R.id.lottery_name)).setText(name);
    }

    public void setScanWinnerBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_winlist).setOnClickListener(listener);
    }

    public void setCloseIv(View.OnClickListener listener) {
        findViewById(R.id.lottery_close).setOnClickListener(listener);
    }
}
