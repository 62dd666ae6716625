/*
 * Shows the splash screen: it loads the city and area lists, then waits 3 seconds on a Timer
 * before choosing where to go. If the saved isConsent flag is true, it opens LoginActivity when no
 * token is saved and MainActivity otherwise. If the flag is false, it shows an overlay with the
 * agreement text, in which each bracketed agreement name is a clickable span that opens
 * AgreementFragment in layout_frame. Consent saves the flag and then routes; disagree kills the
 * process. The flag is read only once, in onCreate, before the timer starts.
 */
package com.privirix.passenger.activity.login;

import android.os.Bundle;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hutool.core.util.StrUtil;

import com.orhanobut.hawk.Hawk;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.components.agreement.AgreementFragment;
import com.privirix.passenger.utils.ResourceDataUtil;
import com.privirix.passenger.utils.ShareUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏页
 */
public class StartPage extends BaseActivity {

    private final String TAG = "StartPage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_start_page);

        // Both lists start loading before the 3-second delay begins.
        ResourceDataUtil.cityList(this);
        ResourceDataUtil.areaList(this);

        // 第一次登入同意协议
        Boolean isConsent = Hawk.get("isConsent", false);
        // 开屏延时
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs only once, so the timer is cancelled right away and its thread can
                // end.
                timer.cancel();
                // 第一次登陆弹出协议
                if (isConsent) {
                    init();
                } else {
                    initPrivacyView();
                }
            }
        };

        timer.schedule(timerTask, 3000);
    }

    /**
     * 第一次登陆协议
     */
    private void initPrivacyView() {
        // 背景遮罩层
        View greyOverlay = findViewById(R.id.grey_overlay);
        LinearLayout privacy = findViewById(R.id.privacy);

        // Wrapped in runOnUiThread because this method is called from the Timer thread.
        runOnUiThread(() -> {
            initAgreement();
            greyOverlay.setVisibility(View.VISIBLE);
            privacy.setVisibility(View.VISIBLE);
        });

        QMUIRoundButton consent = findViewById(R.id.consent);
        consent.setOnClickListener(v -> {
            // Saved so the next launch skips the overlay and routes straight away.
            Hawk.put("isConsent", true);
            StartPage.this.init();
        });

        QMUIRoundButton disagree = findViewById(R.id.disagree);
        disagree.setOnClickListener(v -> {
            // Kills the current process; the System.exit call comes after it.
            Process.killProcess(Process.myPid());
            System.exit(1);
        });
    }

    private void init() {
        // 判断是否在登录状态中
        boolean val = StrUtil.isBlank(ShareUtils.getString(this, "token"));
        if (val) {
            StartPage.super.skipPage(LoginActivity.class, true);
        } else {
            StartPage.super.skipPage(MainActivity.class, true);
        }
    }

    /**
     * 协议初始化
     */
    private void initAgreement() {
        QMUISpanTouchFixTextView agreement = findViewById(R.id.agreement);
        // Sets the default movement method on the span-fix view so the clickable spans in the
        // agreement text respond to touch.
        agreement.setMovementMethodDefault();

        String fullString = getResources().getString(R.string.agreement_modify);
        SpannableString spannableString = generateSp(agreement, fullString);
        agreement.setText(spannableString);
    }

    /**
     * @param tv         需要点击的textView
     * @param fullString 包含协议名称的完整文字
     */
    private SpannableString generateSp(TextView tv, String fullString) {
        // 用户使用协议
        final String userString = "《" + getString(R.string.user_agreement) + "》";

        // 隐私协议
        final String privacyString = "《" + getString(R.string.privacy_agreement) + "》";

        // Scans the full text once for each bracketed agreement name and attaches a touchable span
        // to every match.
        SpannableString spannableString = new SpannableString(fullString);

        int start = 0;
        int end;

        // 开始处理用户协议文字
        while ((end = fullString.indexOf(userString, start)) > -1) {

            // indexOf searches from start, and start moves past each match, so the loop ends; for
            // example, in "Read 《A》 and 《A》" the matches are at 5 and 13, and a third search
            // returns -1.
            int userStringStartPosition = end;
            int userStringEndPosition = end + userString.length();
            QMUITouchableSpan userStringSpan = new QMUITouchableSpan(tv, R.attr.app_skin_span_normal_text_color,
                    R.attr.app_skin_span_pressed_text_color, R.attr.app_skin_span_normal_bg_color,
                    R.attr.app_skin_span_pressed_bg_color) {
                @Override
                public void onSpanClick(View widget) {
                    // Opens the user agreement with the "user" key in layout_frame, replacing what
                    // is shown there.
                    AgreementFragment userFragment = new AgreementFragment(getString(R.string.user_agreement), "user");
                    replaceFragment(userFragment, R.id.layout_frame);
                }
            };

            spannableString.setSpan(userStringSpan, userStringStartPosition, userStringEndPosition,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = end + userString.length();
        }

        // The privacy name gets its own scan from position 0, so both names are matched wherever
        // they appear.
        int privacyStart = 0;
        int privacyEnd;

        // 开始处理隐私协议文字
        while ((privacyEnd = fullString.indexOf(privacyString, privacyStart)) > -1) {

            int privacyStringStartPosition = privacyEnd;
            int privacyStringEndPosition = privacyEnd + privacyString.length();
            QMUITouchableSpan privacyStringSpan = new QMUITouchableSpan(tv, R.attr.app_skin_span_normal_text_color,
                    R.attr.app_skin_span_pressed_text_color, R.attr.app_skin_span_normal_bg_color,
                    R.attr.app_skin_span_pressed_bg_color) {
                @Override
                public void onSpanClick(View widget) {
                    // Opens the privacy agreement with the "privacy" key in the same frame.
                    AgreementFragment userFragment = new AgreementFragment(getString(R.string.privacy_agreement), "privacy");
                    replaceFragment(userFragment, R.id.layout_frame);
                }
            };

            spannableString.setSpan(privacyStringSpan, privacyStringStartPosition, privacyStringEndPosition,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            privacyStart = privacyEnd + privacyString.length();
        }

        return spannableString;
    }
}
