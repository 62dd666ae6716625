/*
 * Second retrieval step: shows the masked phone number, starts a resend countdown, and verifies
 * the SMS code once the split input box reports it complete. Its arguments must be the Bundle
 * built by PhoneRetrieve, holding USER_PHONE and AREA_CODE, because every step reads extras
 * without a null check. A verified code creates a ResetPassword fragment that receives the same
 * Bundle. That fragment is posted on the default EventBus, where PhoneRetrieve's subscriber places
 * it in its container.
 */
package com.privirix.passenger.activity.retrieve;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.al.open.OnInputListener;
import com.al.open.SplitEditTextView;
import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.CountUtil;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class SmsCodeRetrieve extends BaseFragment {
    private View view;
    private Bundle extras;
    private SplitEditTextView smsCodeView;
    private String code;
    private CountUtil sendSmsCodeCountUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            extras = getArguments();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sms_code, container, false);
        //标题栏
        Toolbar toolbar = view.findViewById(R.id.sms_code_toolbar);
        super.backChildToolbar(toolbar);
        // 号码显示
        initPhone();
        //短信验证码
        initVerifyCode();
        //重新发送验证码按钮
        initSmsCodeBtn();
        return view;
    }

    private void initPhone() {
        TextView phoneNumberView = view.findViewById(R.id.phone_number_sms);
        // The phone is shown through CommonUtils.mobileEncrypt only when it is non-blank;
        // otherwise the text view keeps its layout text.
        String phone = extras.getString(SysConstants.USER_PHONE);
        if (StringUtils.isNotBlank(phone)) {
            phoneNumberView.setText(CommonUtils.mobileEncrypt(phone));
        }
    }

    private void initVerifyCode() {
        smsCodeView = view.findViewById(R.id.sms_code);
        //打开键盘
        CommonUtils.openKeyBoard((Activity) view.getContext(), smsCodeView, InputType.TYPE_CLASS_PHONE);
        inputSmsCode();
    }

    private void inputSmsCode() {
        smsCodeView.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(String result) {
                DialogUtil.showWait(view.getContext().getString(R.string.be_being_verify_auth_code));
                // The code is read from the view's text rather than the result argument, and is
                // stored in the field before the task reads it.
                code = Objects.requireNonNull(smsCodeView.getText()).toString();
                ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                    Map<String, Object> params = new HashMap<>();
                    // Prefix, phone and area code match the values used when the code was sent,
                    // with the entered code added.
                    params.put("prefix", "passenger:phone:retrieve:");
                    params.put("phone", extras.getString(SysConstants.USER_PHONE));
                    params.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                    params.put("code", code);
                    JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/verifyPhoneSmsCode", params, true))));
                    // The wait dialog is closed on the pool thread as soon as the response is
                    // parsed, whatever the outcome.
                    DialogUtil.getWaitDialog().doDismiss();
                    if (jsonResult.isSuccess()) {
                        ResetPassword resetPassword = new ResetPassword();
                        resetPassword.setArguments(extras);
                        // The post happens on the pool thread, and PhoneRetrieve's subscriber uses
                        // ThreadMode.MainThread, so the fragment replacement runs on the UI
                        // thread.
                        EventBus.getDefault().post(resetPassword);
                    } else {
                        DialogUtil.showError(jsonResult.getMsg());
                    }
                });
            }
        });
    }

    private void initSmsCodeBtn() {
        QMUIRoundButton sendSmsCodeBtn = view.findViewById(R.id.sms_code_btn);
        // The countdown gets 60 * 1000 = 60000 and 1000 along with the button and activity. It
        // starts at once because PhoneRetrieve has just requested a code.
        sendSmsCodeCountUtil = new CountUtil(60 * 1000, 1000, sendSmsCodeBtn, (Activity) view.getContext());
        // 进入就开始倒计时
        sendSmsCodeCountUtil.start();
        sendSmsCodeBtn.setOnClickListener(v -> {
            // The countdown restarts before the request is sent. This resend runs on the cached
            // pool, not the single-thread pool used for verification.
            sendSmsCodeCountUtil.start(); //冻结按钮
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                Map<String, Object> params = new HashMap<>();
                params.put("prefix", "passenger:phone:retrieve:");
                params.put("phone", extras.getString(SysConstants.USER_PHONE));
                params.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/phoneSmsCode", params, true))));
                // On a failed send, onCancel runs on the main thread through runOnUiThread, and
                // then the server's message is shown.
                if (!jsonResult.isSuccess()) {
                    ((Activity) view.getContext()).runOnUiThread(() -> sendSmsCodeCountUtil.onCancel());
                    DialogUtil.showError(jsonResult.getMsg());
                }
            });
        });
    }
}
