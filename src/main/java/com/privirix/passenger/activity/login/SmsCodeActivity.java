/*
 * Runs the second step of SMS login: it shows the masked phone number, waits until the split input
 * holds a full code, and posts phone, code and area code to the login endpoint on the
 * single-thread pool. On success it saves the token, passenger data, phone and area code to
 * preferences and hands over to MainActivity. When the server returns code 100, it forwards phone,
 * area code and the typed code to PasswordActivity. Any other failure shows the server message. A
 * countdown button resends the code, and every init method reads extras, so onCreate must fill
 * extras before calling them.
 */
package com.privirix.passenger.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.TextView;

import com.al.open.OnInputListener;
import com.al.open.SplitEditTextView;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.base.InitApplication;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.CountUtil;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class SmsCodeActivity extends BaseActivity {

    /**
     * Assigned in initVerifyCode; the input listener reads the typed code back from this view.
     */
    private SplitEditTextView smsCodeView;
    // 验证码
    private String code;
    // 前个界面传递来的参数
    private Bundle extras;
    // 获取验证码倒计时
    private CountUtil sendSmsCodeCountUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        super.toolbarReturn(R.id.sms_code_toolbar);

        Intent intent = getIntent();
        // None of the init methods checks extras for null, so the launching Intent must carry
        // extras, normally USER_PHONE and AREA_CODE.
        extras = intent.getExtras();

        // initVerifyCode assigns smsCodeView before its listener can fire; initSmsCodeBtn starts
        // the countdown at once because the previous screen has just requested a code.
        initPhone();
        initVerifyCode();
        initSmsCodeBtn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the activity is removed through AppManager, and returning true
        // keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppManager.getInstance().removeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化手机号显示
     */
    private void initPhone() {
        TextView phoneNumber = findViewById(R.id.phone_number_sms);
        String phone = extras.getString(SysConstants.USER_PHONE);
        // A blank or missing phone extra leaves the label with its layout text.
        if (StringUtils.isNotBlank(phone)) {
            phoneNumber.setText(CommonUtils.mobileEncrypt(phone));
        }
    }

    /**
     * 初始化驗證碼
     */
    private void initVerifyCode() {
        smsCodeView = findViewById(R.id.sms_code);
        // The keyboard opens with the phone input type so the user gets a digit pad for the code.
        CommonUtils.openKeyBoard(this, smsCodeView, InputType.TYPE_CLASS_PHONE);
        // 设置输入监听
        inputSmsCode();
    }

    /**
     * 短信输入监听
     */
    private void inputSmsCode() {
        smsCodeView.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(String text) {
                // Kept in a field so the background task and the PasswordActivity extras both use
                // the same code that was typed.
                code = Objects.requireNonNull(smsCodeView.getText()).toString();
                // postSync blocks, so the request runs off the UI thread; the single-thread pool
                // also runs repeated submissions one at a time, in order.
                ThreadPoolUnit.getSingleThreadPool().submit(() -> {

                    Map<String, Object> jsonParam = new HashMap<>();
                    jsonParam.put(SysConstants.USER_PHONE, extras.getString(SysConstants.USER_PHONE));
                    jsonParam.put("prefix", "passenger:login:");
                    jsonParam.put("code", code);
                    jsonParam.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                    // Read once so the saved value and the forwarded value are the same.
                    String area = extras.getString(SysConstants.AREA_CODE);

                    String res = ApiUtils.postSync(SmsCodeActivity.this, "/passengerClient/common/smsCodeLogin", jsonParam, new HashMap<>(), true);
                    JSONObject obj = JSONObject.parseObject(res);
                    // requireNonNull turns a null parse result into a NullPointerException inside
                    // the pooled task, so no branch below runs.
                    JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(obj));
                    if (jsonResult.isSuccess()) {
                        // 登錄成功 跳轉與返回
                        Map<String, String> data = JSON.parseObject(String.valueOf(jsonResult.getData()), Map.class);

                        // data.get returns null for a missing key, and String.valueOf turns that
                        // null into the text "null", which is what gets saved.
                        ShareUtils.putString(SmsCodeActivity.this, "token", String.valueOf(data.get("access_token")));
                        ShareUtils.putString(SmsCodeActivity.this, SysConstants.PASSENGER_DATA, String.valueOf(data.get(SysConstants.PASSENGER_DATA)));
                        ShareUtils.putString(SmsCodeActivity.this, SysConstants.USER_PHONE, extras.getString(SysConstants.USER_PHONE));
                        ShareUtils.putString(SmsCodeActivity.this, SysConstants.AREA_CODE, area);
                        // Wrapped in runOnUiThread because this code runs on the pool thread.
                        runOnUiThread(() -> InitApplication.setBaiduAgreement(SmsCodeActivity.this));

                        SmsCodeActivity.super.removeAllActivity(MainActivity.class);
                    } else {
                        // Empties the boxes so a rejected code can be typed again; the view is
                        // touched on the UI thread only.
                        runOnUiThread(() -> smsCodeView.setText(""));
                        // Before this check the boxes are cleared, so a user sent back to this
                        // screen can type a fresh code.
                        if (jsonResult.getCode() == 100) {
                            Intent intent = new Intent();
                            intent.putExtra(SysConstants.USER_PHONE, extras.getString(SysConstants.USER_PHONE));
                            intent.putExtra(SysConstants.AREA_CODE, area);
                            intent.putExtra("code", code);

                            // Phone and area code are saved here as well, the same as on the
                            // success path.
                            ShareUtils.putString(SmsCodeActivity.this, SysConstants.USER_PHONE, extras.getString(SysConstants.USER_PHONE));
                            ShareUtils.putString(SmsCodeActivity.this, SysConstants.AREA_CODE, area);

                            SmsCodeActivity.this.skipPageWithParams(PasswordActivity.class, intent, true);
                        } else {
                            // Any failure code other than 100 only shows the server message and
                            // leaves the user on this screen.
                            DialogUtil.showErrorPopTip(jsonResult.getMsg());
                        }
                    }
                });

            }
        });
    }

    /**
     * 初始化重新发送短信
     */
    private void initSmsCodeBtn() {
        // CountUtil gets 60000 ms in total with 1000 ms ticks, so the button counts down for 60
        // one-second steps.
        QMUIRoundButton smsCodeBtn = super.findViewById(R.id.sms_code_btn);

        // 重新發送短信按鈕效果
        sendSmsCodeCountUtil = new CountUtil(60000, 1000, smsCodeBtn, this);
        sendSmsCodeCountUtil.start();

        // 重發短信
        smsCodeBtn.setOnClickListener(v -> {
            // 失效時間計時
            sendSmsCodeCountUtil.start();

            ThreadPoolUnit.getSingleThreadPool().submit(() -> {

                Map<String, Object> jsonParam = new HashMap<>();
                jsonParam.put("prefix", "passenger:login:");
                jsonParam.put("phone", extras.getString(SysConstants.USER_PHONE));
                jsonParam.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));

                // Unlike the login call, this uses the postSync overload with no extra header map.
                JSONObject obj = JSONObject.parseObject(ApiUtils.postSync(this, "/passengerClient/common/phoneSmsCode", jsonParam, true));
                JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(obj));
                if (!jsonResult.isSuccess()) {
                    runOnUiThread(() -> sendSmsCodeCountUtil.onCancel());
                    DialogUtil.showError(jsonResult.getMsg());
                }
            });
        });
    }
}
