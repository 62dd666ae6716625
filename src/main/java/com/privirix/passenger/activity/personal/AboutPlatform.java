/*
 * Shows the app name, a formatted version line and an about text, and offers a button that checks
 * for an app update. appUpdateUtil, inherited from BaseActivity, is resumed in onResume and
 * destroyed in onDestroy, each before the matching super call.
 */
package com.privirix.passenger.activity.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseActivity;

public class AboutPlatform extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_platform);
        initView();
    }

    private void initView() {
        // 设置版本号
        TextView versionTextView = this.findViewById(R.id.version_text);
        // The version format string gets the APK version from BaseActivity's getApkVersion.
        versionTextView.setText(String.format(this.getResources().getString(R.string.version), super.getApkVersion()));
        // 关于本平台
        TextView toolbarTot = this.findViewById(R.id.toolbar_tot);
        // The about text is the aboutTotInfo format with the app name put in.
        toolbarTot.setText(String.format(this.getResources().getString(R.string.aboutTotInfo), getResources().getString(R.string.app_name)));
        // 应用名称
        TextView titleText = this.findViewById(R.id.title_text);
        titleText.setText(getResources().getString(R.string.app_name));
        // 检查版本
        QMUIRoundButton versionBtn = super.findViewById(R.id.version_btn);
        versionBtn.setOnClickListener(v -> {
            // 检查版本并更新
            appUpdateUtil.getUsableAppUpdate(true, false, getApkVersion());
        });
        super.toolbarReturn(R.id.safe_center_toolbar);
    }

    @Override
    protected void onResume() {
        //在onResume方法注册监听，用于更新探测
        appUpdateUtil.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //在onDestroy方法取消监听
        appUpdateUtil.destroy();
        super.onDestroy();
    }
}
