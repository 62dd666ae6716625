/*
 * Handles the second step of account deletion. It shows the masked phone, opens the keyboard on a
 * split code input, and submits the code to the deletion endpoint once every box is filled. A
 * 60-second countdown starts on the resend button as soon as the view is built, matching the code
 * DestroyAccount requested before opening this screen. Pressing the button restarts the countdown
 * and requests another code on a cached pool thread; the countdown is cancelled if the server
 * refuses. The phone and area code come only from the fragment arguments. After a successful
 * deletion and a two-second delay, stored preferences are cleared, all activities are removed, the
 * call kit logs out and the login screen starts.
 */
package com.privirix.passenger.activity.personal.destroy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.al.open.OnInputListener;
import com.al.open.SplitEditTextView;
import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.login.LoginActivity;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.CountUtil;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.TUICallKitUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 销毁用户-短信验证
 * <p>
 */
public class DestroySmsCode extends BaseFragment {

    /**
     * Kept across onCreateView calls. initView and initSmsCodeBtn still run on each call, so each
     * call makes a new CountUtil and new listeners.
     */
    private View view;

    private SplitEditTextView smsCodeView;

    //短信按钮
    private CountUtil sendSmsCodeCountUtil;

    //接受参数
    private Bundle extras;
    //验证码
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            extras = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sms_code, container, false);
        }
        initView();
        initSmsCodeBtn();
        return view;
    }

    //初始化组件
    private void initView() {
        //复盖标题
        backChildToolbar(view.findViewById(R.id.sms_code_toolbar));
        TextView phoneNumberSms = view.findViewById(R.id.phone_number_sms);
        // Shows the phone through mobileEncrypt rather than in full.
        phoneNumberSms.setText(CommonUtils.mobileEncrypt(extras.getString(SysConstants.USER_PHONE)));
        smsCodeView = view.findViewById(R.id.sms_code);
        // TYPE_CLASS_PHONE asks for a phone-style keypad, which suits a digit code.
        CommonUtils.openKeyBoard((Activity) view.getContext(), smsCodeView, InputType.TYPE_CLASS_PHONE);
        inputSmsCode();
    }

    //点击发送短信
    private void initSmsCodeBtn() {
        QMUIRoundButton smsCodeBtn = view.findViewById(R.id.sms_code_btn);
        //倒计时按钮
        sendSmsCodeCountUtil = new CountUtil(60 * 1000, 1000, smsCodeBtn, (Activity) view.getContext());
        // Started without a click, because a first code was already requested before this screen
        // opened.
        sendSmsCodeCountUtil.start();

        smsCodeBtn.setOnClickListener(b -> {
            // Restarted before the request is sent, so the button is already counting down while
            // the server call is pending.
            sendSmsCodeCountUtil.start();
            //发送手机验证码
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("prefix", "passenger:destroy:account:");
                paramMap.put("phone", extras.getString(SysConstants.USER_PHONE));
                paramMap.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                String result = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/phoneSmsCode", paramMap, true);
                JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(result)));
                if (!jsonResult.isSuccess()) {
                    ((Activity) view.getContext()).runOnUiThread(() -> {
                        sendSmsCodeCountUtil.onCancel();
                    });
                    DialogUtil.showError(jsonResult.getMsg());
                }
            });
        });
    }

    //输入 验证码
    private void inputSmsCode() {
        smsCodeView.setOnInputListener(new OnInputListener() {
            /**
             * 输入完成监听
             */
            @Override
            public void onInputFinished(String text) {
                // Runs each time every box is filled. The code is kept in a field so the worker in
                // destroyAccount can read it.
                code = Objects.requireNonNull(smsCodeView.getText()).toString();
                // Each time all boxes are filled, one deletion request is sent. Filling them again
                // with a new code sends another.
                destroyAccount();
            }
        });
    }

    /**
     * 提交验证码注销账户
     */
    private void destroyAccount() {
        // postSync blocks, so the request runs on a pool thread. code is read when the task runs,
        // not when it is submitted, so a newer entry made before then is the one sent.
        ThreadPoolUnit.getSingleThreadPool().submit(() -> {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("prefix", "passenger:destroy:account:");
            paramMap.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
            paramMap.put("phone", extras.getString(SysConstants.USER_PHONE));
            paramMap.put("code", code);
            String result = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/personal/destroy/account", paramMap, true);
            JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(result)));
            if (jsonResult.isSuccess()) {
                // Success message first, then logout on the timer below.
                DialogUtil.showSuccess(getString(R.string.destroy_success_dialog));
                // A one-shot timer runs the logout 2000 ms later, after the success message has
                // been shown. timer.cancel() then ends the timer's thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        // Order of steps: clear stored data, close every open activity, log out of
                        // the call kit, then start LoginActivity from this fragment.
                        ShareUtils.clear(view.getContext());
                        AppManager.getInstance().removeAllActivity();
                        TUICallKitUtils.logout();
                        Intent login = new Intent(view.getContext(), LoginActivity.class);
                        startActivity(login);
                        timer.cancel();
                    }
                }, 2000);
            } else {
                // On failure the user stays on this screen. Filling the boxes again fires
                // onInputFinished anew.
                DialogUtil.showError(jsonResult.getMsg());
            }
        });
    }
}
