/*
 * Verifies the SMS code sent to the new phone and completes the phone replacement. The arguments
 * from BindingPhone supply the phone and area code that each request here reuses. A 60-second
 * countdown on the resend button starts as soon as the view is built, because the previous screen
 * already requested a code. Resending restarts the countdown, and a failed send cancels it.
 * Finishing code entry runs replacePhone, which sends the new phone, the stored old phone and the
 * code. On success it rewrites the stored phone, area code, token and passenger data, broadcasts
 * the new phone and pops back.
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
import com.alibaba.fastjson2.JSON;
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
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BindingSmsCode extends BaseFragment {
    private View view;
    private CountUtil sendSmsCodeCountUtil;
    private SplitEditTextView smsCodeView;
    private String code;
    /**
     * Arguments bundle: initView and each request read USER_PHONE and AREA_CODE from it, so the
     * fragment must be created with both set.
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
        if (view == null) {
            // Same layout as UnbindSmsCode; the two screens differ only in the requests they send.
            view = inflater.inflate(R.layout.fragment_unbind_sms_code, container, false);
        }
        initView();
        initSmsCodeBtn();
        return view;
    }

    private void initView(){
        backChildToolbar(view.findViewById(R.id.sms_code_toolbar));
        TextView phoneNumberSms = view.findViewById(R.id.phone_number_sms);
        // Shows the phone through mobileEncrypt rather than in full.
        phoneNumberSms.setText(CommonUtils.mobileEncrypt(extras.getString(SysConstants.USER_PHONE)));
        smsCodeView = view.findViewById(R.id.sms_code);
        CommonUtils.openKeyBoard((Activity) view.getContext(), smsCodeView, InputType.TYPE_CLASS_PHONE);
        inputSmsCode();
    }

    private void initSmsCodeBtn(){
        QMUIRoundButton getCodeView = view.findViewById(R.id.sms_code_btn);
        // 60 000 ms total in 1 000 ms ticks on getCodeView; started at once because BindingPhone
        // already requested the code for this phone.
        sendSmsCodeCountUtil = new CountUtil(60*1000, 1000, getCodeView, (Activity) view.getContext());
        sendSmsCodeCountUtil.start();
        getCodeView.setOnClickListener(v -> {
            sendSmsCodeCountUtil.start();
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                Map<String, Object> params = new HashMap<>();
                params.put("prefix", "passenger:binding:phone:");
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

    private void inputSmsCode() {
        smsCodeView.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(String text) {
                // Reads the full entry from the view rather than from the callback's text
                // argument.
                code = Objects.requireNonNull(smsCodeView.getText()).toString();
                replacePhone();
            }
        });
    }

    private void replacePhone() {
        ThreadPoolUnit.getSingleThreadPool().submit(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("prefix", "passenger:binding:phone:");
            params.put("phone", extras.getString(SysConstants.USER_PHONE));
            params.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
            // oldPhone comes from the stored preferences, which still hold the current number here
            // because they are only overwritten after a successful replacement.
            params.put("oldPhone", ShareUtils.getString(view.getContext(), SysConstants.USER_PHONE));
            params.put("code", code);
            String data = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/replacePhone", params, true);
            JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(data)));
            if (jsonResult.isSuccess()) {
                // The data JSON is read as a map; a missing access_token or passenger data key
                // stores the text "null", because String.valueOf turns null into that string.
                Map tokenMap = JSON.parseObject(jsonResult.getDataJson(), Map.class);
                ShareUtils.putString(view.getContext(), SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                ShareUtils.putString(view.getContext(), SysConstants.USER_PHONE, extras.getString(SysConstants.USER_PHONE));
                ShareUtils.putString(view.getContext(), "token", String.valueOf(tokenMap.get("access_token")));
                ShareUtils.putString(view.getContext(), SysConstants.PASSENGER_DATA, String.valueOf(tokenMap.get(SysConstants.PASSENGER_DATA)));
                // The preferences are written before this post, so a subscriber that reads the
                // stored phone sees the new number; the posted String is the new phone itself.
                EventBus.getDefault().post(extras.getString(SysConstants.USER_PHONE));
                // Pops the back stack of the manager that holds this fragment's parent, not this
                // fragment's own manager.
                getParentFragment().getParentFragmentManager().popBackStack();
                DialogUtil.showSuccess(getString(R.string.phone_replace_success));
            } else {
                DialogUtil.showError(jsonResult.getMsg());
            }
        });
    }
}
