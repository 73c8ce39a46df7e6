/*
 * Shows the dialog_lottery_remind layout without a title. The caller sets the prize text, feeds
 * the countdown one value at a time, and hooks the comment, close and winners-list views.
 */
package com.zenvolio.core.view.dialog.lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvolio.core.R;
import com.zenvolio.core.util.CommonDateUtils;

/**
 * A viewer's notice that a lottery is running: the prize line, a countdown and the buttons 去评论
 * and 查看获奖名单.
 */
public class LotteryRemindDialog extends Dialog {

    /**
     * Kept in a field because setCountdown writes it on every tick; the other views are looked up
     * by id at each call.
     */
    private final TextView countdownView;

    public LotteryRemindDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lottery_remind);
        countdownView = (TextView) findViewById(R.id.lottery_countdown);
    }

    public void setLotteryName(String name) {
        ((TextView) findViewById(R.id.lottery_name)).setText(name);
    }

    /**
     * Clamps at zero, so a countdown that overruns, say to -2 seconds, shows as 0 instead of a
     * negative time.
     */
    public void setCountdown(int seconds) {
        countdownView.setText(CommonDateUtils.formatSeconds(Math.max(0, seconds)));
    }

    public void setCommentBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_comment).setOnClickListener(listener);
    }

    public void setCloseIv(View.OnClickListener listener) {
        findViewById(R.id.lottery_close).setOnClickListener(listener);
    }

    public void setWinlistBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_winlist).setOnClickListener(listener);
    }
}
