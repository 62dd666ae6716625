/*
 * Collects a name and phone for a new emergency contact, checks them, and posts them to the
 * contact save endpoint on a background thread, with the passenger id from saved passenger data.
 * The view is inflated once and kept, but each onCreateView looks up the widgets again, re-reads
 * the passenger data and rewires the save button. On success it posts a Boolean event, which
 * ManageEmergencyContact takes as a cue to reload its list, then shows the server message and
 * closes.
 */
package com.privirix.passenger.emergency;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import cn.hutool.core.util.StrUtil;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增紧急联系人
 */
public class AddEmergencyContact extends BaseFragment {

    private View view;

    private QMUIRoundButton saveButton;

    private EditText emergencyContactName;

    private EditText emergencyContactPhone;

    private PassengerInfo passengerInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is held in a field, so coming back to this fragment reuses it, while
        // initView and the listeners still run on every call and rebind to the same widgets.
        if (view == null) {
            // 加载布局
            view = inflater.inflate(R.layout.fragment_emergency_contact_add, container, false);
        }
        initView();
        editTextListener();
        return view;
    }

    private void initView() {
        saveButton = view.findViewById(R.id.save_emergency_contact_btn);
        emergencyContactName = view.findViewById(R.id.emergency_contact_name);
        emergencyContactPhone = view.findViewById(R.id.emergency_contact_phone);
        // Parsed from the stored JSON on every onCreateView, so the passengerId sent on save is
        // whatever is stored at that moment.
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(AppManager.getInstance().getTopActivity(), SysConstants.PASSENGER_DATA), PassengerInfo.class);
        CommonUtils.textChangeListener((Activity) view.getContext(), emergencyContactPhone, saveButton);
        super.backToolbar(view.findViewById(R.id.safe_center_toolbar));
    }

    private void editTextListener() {
        // 手机号为空时，保存按钮不可用
        CommonUtils.setBtnEnabled((Activity) view.getContext(), emergencyContactPhone.getText().toString().trim().length() > 0 ,saveButton);
        saveButton.setOnClickListener(v -> {
            // The phone format check in CommonUtils comes first, and only then does
            // saveEmergencyContact apply its own blank and self checks.
            if(CommonUtils.verifyPhone((Activity) view.getContext(),emergencyContactPhone,null)){
                saveEmergencyContact();
            }
        });
    }

    private void saveEmergencyContact() {
        String name = emergencyContactName.getText().toString().trim();
        String phone = emergencyContactPhone.getText().toString().trim();
        if (!verify(phone, name)) {
            return;
        }
        // The wait dialog is shown before the request is queued; the response then shows either
        // the success dialog or the error dialog.
        DialogUtil.showWait(getString(R.string.save_emergency_contact_dialog));
        Map<String,Object> reqParam = new HashMap<>();
        reqParam.put("passengerId",passengerInfo.getPassengerId());
        reqParam.put("contactName",name);
        reqParam.put("contactPhone",phone);
        ThreadPoolUnit.getCachedThreadPool().submit(()->{
            // The call blocks on a cached-pool thread rather than the UI thread, and it reads the
            // view's context from that thread.
            String resp = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/emergency/contact/save", reqParam, ApiUtils.setTokenHeader(view.getContext()),true);
            JsonResult jsonResult = JsonResult.getInstance(resp);
            if(jsonResult.isSuccess()){
                // The true payload reaches ManageEmergencyContact.refreshList, which fetches the
                // list again.
                EventBus.getDefault().post(true);
                showSuccessDialogAndClose(jsonResult.getMsg());
            }else {
                DialogUtil.showError(jsonResult.getMsg());
            }
        });
    }

    private boolean verify(String phone, String name) {
        boolean flag = true;
        String msg = "";
        // A blank phone is reported ahead of a blank name, so only one of the two messages is ever
        // chosen here.
        if (StrUtil.isBlank(phone)) {
            msg = getString(R.string.emergency_phone_not_empty);
            flag = false;
        } else if (StrUtil.isBlank(name)) {
            msg = getString(R.string.emergency_name_not_empty);
            flag = false;
        }
        // Runs even after a blank-field failure and then overwrites its message, so a phone
        // matching the logged-in user's stored phone always shows the not-self message.
        if(phone.equals(ShareUtils.getString(view.getContext(), SysConstants.USER_PHONE))){
            msg = getString(R.string.emergency_not_self);
            flag = false;
        }
        if (!flag) {
            DialogUtil.showError(msg);
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
