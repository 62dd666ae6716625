/*
 * Collects the new phone number and area code for a phone replacement and starts the SMS
 * verification for it. Tapping the area code label opens AreaSelectorFragment, whose callback
 * updates the areaCode field. Both the code request and the next screen read that field. Pressing
 * next submits a phoneSmsCode request with the binding prefix on a background pool. Without
 * waiting for that result, it posts a BindingSmsCode fragment carrying the phone and area code on
 * the default EventBus, for the subscriber that swaps fragments.
 */
package com.privirix.passenger.activity.personal.ReplacePhone;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.login.AreaSelectorFragment;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class BindingPhone extends BaseFragment {
    private TextView areaCodeText;
    private EditText bindingPhoneText;
    private QMUIRoundButton nextStepBtn;
    private View view;
    /**
     * Default area code until the selector returns a non-blank value; the label prefixes it with a
     * plus, so "853" displays as "+853".
     */
    private String areaCode = "853";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so a second onCreateView reuses it;
        // initView and nextStepClick still run each time and rebind their listeners to that same
        // view.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_binding_phone, container, false);
        }
        initView();
        nextStepClick();
        return view;
    }

    private void initView(){
        areaCodeText = view.findViewById(R.id.binding_area_code);
        areaCodeText.setText("+" + areaCode);
        areaCodeText.setOnClickListener(v -> {
            showBottomSheetWithTitle();
        });
        bindingPhoneText = view.findViewById(R.id.binding_phone_text);
        nextStepBtn = view.findViewById(R.id.next_step);
        CommonUtils.openKeyBoard((Activity) view.getContext(), bindingPhoneText, InputType.TYPE_CLASS_PHONE);
        // The text watcher toggles nextStepBtn as the input changes, while nextStepClick sets the
        // button state for whatever text is already present.
        CommonUtils.textChangeListener((Activity) view.getContext(), bindingPhoneText, nextStepBtn);
        backChildToolbar(view.findViewById(R.id.binding_phone_toolbar));
    }
    private void nextStepClick(){
        CommonUtils.setBtnEnabled((Activity) view.getContext(), bindingPhoneText.getText().toString().trim().length() > 0, nextStepBtn);
        nextStepBtn.setOnClickListener(v -> {
            // The trimmed phone is captured once here, so the background request and the next
            // screen's arguments use the same value.
            String phone = bindingPhoneText.getText().toString().trim();
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                Map<String, Object> params = new HashMap<>();
                params.put("prefix", "passenger:binding:phone:");
                params.put("phone", phone);
                params.put(SysConstants.AREA_CODE, areaCode);
                String resultStr = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/phoneSmsCode", params, true);
                JsonResult res = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(resultStr)));
                if (!res.isSuccess()) {
                    DialogUtil.showError(res.getMsg());
                }
            });
            BindingSmsCode bindingSmsCode = new BindingSmsCode();
            Bundle extras = new Bundle();
            extras.putString(SysConstants.USER_PHONE, phone);
            extras.putString(SysConstants.AREA_CODE, areaCode);
            bindingSmsCode.setArguments(extras);
            // Posted right after the request is queued, so the code screen opens whatever the
            // request returns; a failure only surfaces through the error dialog.
            EventBus.getDefault().post(bindingSmsCode);
        });
    }

    private void showBottomSheetWithTitle() {
        // Returns without showing the selector whenever CommonUtils.intercept() reports true.
        if (CommonUtils.intercept()) {
            return;
        }
        AreaSelectorFragment bottomSheetDialog = AreaSelectorFragment.newInstance();
        bottomSheetDialog.setAreaCodeCallBack(areaCodeSelected -> {
            // A blank selection leaves both the previous area code and its label untouched.
            if (StringUtils.isNotBlank(areaCodeSelected)) {
                areaCode =  areaCodeSelected;
                areaCodeText.setText("+" + areaCode);
            }
        });
        if (bottomSheetDialog.getDialog() != null && bottomSheetDialog.getDialog().isShowing()) {
            System.out.println(bottomSheetDialog.getDialog().isShowing());
        }
        bottomSheetDialog.show(getChildFragmentManager(), "dialog_fragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
