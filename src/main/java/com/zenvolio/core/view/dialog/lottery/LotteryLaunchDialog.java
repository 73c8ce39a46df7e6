/*
 * Shows the dialog_lottery_launch layout without a title and lets the caller fill the prize text,
 * tick a countdown, attach listeners, and enable or disable the launch and cancel buttons.
 * setLotteryEnd then switches the dialog to its ended state. The countdown view is kept in a field
 * because it is written on every tick, while the other views are looked up by id at each call.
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
 * The assistant's dialog to launch a lottery: the prize line, a countdown, the buttons 发起抽奖
 * and 取消抽奖, and after the end the button 查看获奖名单.
 */
public class LotteryLaunchDialog extends Dialog {

    private final TextView countdownView;

    public LotteryLaunchDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lottery_launch);
        countdownView = (TextView) findViewById(R.id.lottery_countdown);
    }

    public void setLotteryName(String name) {
        ((TextView) findViewById(R.id.lottery_name)).setText(name);
    }

    /**
     * Negative seconds are clamped, so -3 is formatted the same as 0 and never reaches
     * formatSeconds as a negative.
     */
    public void setCountdown(int seconds) {
        countdownView.setText(CommonDateUtils.formatSeconds(Math.max(0, seconds)));
    }

    public void setLaunchLotteryBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_launch).setOnClickListener(listener);
    }

    public void setCancelLotteryBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_cancel).setOnClickListener(listener);
    }

    public void setCloseIv(View.OnClickListener listener) {
        findViewById(R.id.lottery_close).setOnClickListener(listener);
    }

    public void setWinlistBtn(View.OnClickListener listener) {
        findViewById(R.id.lottery_winlist).setOnClickListener(listener);
    }

    public void setLaunchLotteryBtnDisable() {
        findViewById(R.id.lottery_launch).setEnabled(false);
    }

    public void setLaunchLotteryBtnEnable() {
        findViewById(R.id.lottery_launch).setEnabled(true);
    }

    public void setCancelLotteryBtnDisable() {
        findViewById(R.id.lottery_cancel).setEnabled(false);
    }

    public void setCancelLotteryBtnEnable() {
        findViewById(R.id.lottery_cancel).setEnabled(true);
    }

    /**
     * Overwrites the countdown text with a fixed ended message, so a setCountdown call after this
     * would replace that message. It also swaps the launch and cancel buttons for the winners-list
     * one.
     */
    public void setLotteryEnd() {
        countdownView.setText("00:00 抽奖结束");
        findViewById(R.id.lottery_launch).setVisibility(View.GONE);
        findViewById(R.id.lottery_cancel).setVisibility(View.GONE);
        findViewById(R.id.lottery_winlist).setVisibility(View.VISIBLE);
    }
}
