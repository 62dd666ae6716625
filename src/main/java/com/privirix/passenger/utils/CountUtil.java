/*
 * Drives a resend-code button through a countdown. Each tick disables the button and shows the
 * remaining whole seconds. The finish re-enables it and puts back the resend text. onCancel stops
 * the timer and runs the same restore that a natural finish runs.
 */
package com.privirix.passenger.utils;

import android.app.Activity;
import android.os.CountDownTimer;

import com.privirix.passenger.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

/**
 * 重新发送验证码按钮的倒计时，倒计时期间按钮不可点击
 */
public class CountUtil extends CountDownTimer {

    private final QMUIRoundButton button;
    private final Activity activity;

    /**
     * @param millisInFuture 倒计时总时长(毫秒)
     * @param countDownInterval 间隔(毫秒)
     * @param button 发送验证码按钮
     * @param activity 按钮所在页面
     */
    public CountUtil(long millisInFuture, long countDownInterval, QMUIRoundButton button, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.activity = activity;
    }

    /** 每秒显示剩余秒数 */
    @Override
    public void onTick(long millisUntilFinished) {
        CommonUtils.setBtnEnabled(activity, false, button);
        // Adding 999 rounds up, so 4001 ms shows "5s" and 1 ms shows "1s". A tick therefore never
        // shows "0s".
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    /** 倒计时结束，恢复按钮 */
    @Override
    public void onFinish() {
        CommonUtils.setBtnEnabled(activity, true, button);
        button.setText(activity.getString(R.string.resend_text));
    }

    /** 提前结束倒计时(如发送失败)，恢复按钮，需在主线程调用 */
    public void onCancel() {
        // cancel stops further ticks. onFinish is then called directly because a cancelled
        // CountDownTimer does not call it.
        cancel();
        onFinish();
    }
}
