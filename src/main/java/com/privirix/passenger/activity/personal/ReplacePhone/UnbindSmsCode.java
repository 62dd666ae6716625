/*
 * Checks the SMS code sent to the current phone before the new number can be entered. It reads the
 * phone and area code passed by UnbindPhone and starts a 60-second resend countdown right away,
 * because that screen already asked for a code. The user can resend with the unbind prefix. Once
 * all digits are entered, the code is sent to verifyPhoneSmsCode. On success a fresh BindingPhone
 * is posted on the default EventBus, and UnbindPhone's subscriber places it in its container; on
 * failure the server message is shown.
 */
package com.privirix.passenger.activity.personal.ReplacePhone;

import android.app.Activity;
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

public class UnbindSmsCode extends BaseFragment {
    private View view;
    private CountUtil sendSmsCodeCountUtil;
    private SplitEditTextView smsCodeView;
    private String code;
    /**
     * Must carry USER_PHONE and AREA_CODE, since each request and the masked phone label read
     * them.
     */
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            extras = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.fragment_unbind_sms_code, container, false);
        }
        initView();
        initSmsCodeBtn();
        return view;
    }

    private void initView(){
        backChildToolbar(view.findViewById(R.id.sms_code_toolbar));
        TextView phoneNumberSms = view.findViewById(R.id.phone_number_sms);
        phoneNumberSms.setText(CommonUtils.mobileEncrypt(extras.getString(SysConstants.USER_PHONE)));
        smsCodeView = view.findViewById(R.id.sms_code);
        CommonUtils.openKeyBoard((Activity) view.getContext(), smsCodeView, InputType.TYPE_CLASS_PHONE);
        inputSmsCode();

    }

    private void initSmsCodeBtn(){
        QMUIRoundButton getCodeView = view.findViewById(R.id.sms_code_btn);
        // Countdown of 60 000 ms in 1 000 ms ticks on the resend button.
        sendSmsCodeCountUtil = new CountUtil(60*1000, 1000, getCodeView, (Activity) view.getContext());
        sendSmsCodeCountUtil.start();
        getCodeView.setOnClickListener(v -> {
            // Restarted before the request is queued, so the button already counts down while the
            // request is in flight.
            sendSmsCodeCountUtil.start();
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                Map<String, Object> params = new HashMap<>();
                // Same prefix as the verification below, so the send and verify requests name the
                // same flow.
                params.put("prefix", "passenger:unbind:phone:");
                params.put("phone", extras.getString(SysConstants.USER_PHONE));
                params.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                String resultStr = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/phoneSmsCode", params, true);
                JsonResult res = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(resultStr)));
                if (!res.isSuccess()) {
                    ((Activity) view.getContext()).runOnUiThread(() -> sendSmsCodeCountUtil.onCancel());
                    DialogUtil.showError(res.getMsg());
                }
            });
        });
    }

    private void inputSmsCode(){
        smsCodeView.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(String text) {
                code = Objects.requireNonNull(smsCodeView.getText()).toString();
                // Submitted to the cached pool, so each completed entry sends its own verification
                // request, even while an earlier one is still running.
                ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("prefix", "passenger:unbind:phone:");
                    params.put("phone", extras.getString(SysConstants.USER_PHONE));
                    params.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                    params.put("code", code);
                    // Only checks the code; the phone itself is changed later, in BindingSmsCode,
                    // after the new number is verified.
                    String resultStr = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/verifyPhoneSmsCode", params, true);
                    JsonResult res = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(resultStr)));
                    if (res.isSuccess()) {
                        BindingPhone bindingPhone = new BindingPhone();
                        // A new BindingPhone is created on each success and reaches the screen
                        // only through the EventBus subscriber.
                        EventBus.getDefault().post(bindingPhone);
                    } else {
                        DialogUtil.showError(res.getMsg());
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
