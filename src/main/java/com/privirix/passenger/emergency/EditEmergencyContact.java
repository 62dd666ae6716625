/*
 * Shows an existing emergency contact, passed in as JSON under the "emergencyContact" argument,
 * and lets the user change its name and phone or delete it. An edit is checked locally, then
 * posted with all of the contact's fields to the edit endpoint. A delete calls the remove endpoint
 * with the contact id and asks for no confirmation. Both run on a background thread behind a wait
 * dialog, and on success post a Boolean event that makes the list fragment reload before this
 * screen closes.
 */
package com.privirix.passenger.emergency;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.EmergencyContact;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 编辑紧急联系人
 */
public class EditEmergencyContact extends BaseFragment {

    private View view;

    private QMUIRoundButton editButton;

    private QMUIRoundButton delButton;

    private EditText editEmergencyContactName;

    private EditText editEmergencyContactPhone;

    private EmergencyContact mEmergencyContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mEmergencyContact is set only when arguments exist, yet initView and verify read it,
            // so this fragment must be created with the argument, as ManageEmergencyContact does.
            mEmergencyContact = GsonUtil.jsonToBean(getArguments().getString("emergencyContact"), EmergencyContact.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // 加载布局
            view = inflater.inflate(R.layout.fragment_emergency_contact_edit, container, false);
        }
        initView();
        editTextListener();
        return view;
    }

    private void initView() {
        editEmergencyContactPhone = view.findViewById(R.id.edit_emergency_contact_phone);
        editEmergencyContactName = view.findViewById(R.id.edit_emergency_contact_name);
        editButton = view.findViewById(R.id.edit_btn);
        delButton = view.findViewById(R.id.del_btn);
        // The fields start with the contact's current values, which verify later compares against
        // to spot an edit that changed nothing.
        editEmergencyContactPhone.setText(mEmergencyContact.getContactPhone());
        editEmergencyContactName.setText(mEmergencyContact.getContactName());
        super.backToolbar(view.findViewById(R.id.safe_center_toolbar));
    }

    private void editTextListener() {
        editButton.setOnClickListener(v -> {
            // Only the edit path checks the phone format; delete runs on a tap with no checks.
            if(CommonUtils.verifyPhone((Activity) view.getContext(),editEmergencyContactPhone,null)){
                editEmergencyContact();
            }
        });
        delButton.setOnClickListener(v -> delEmergencyContact());
    }

    private void editEmergencyContact() {
        String phone = editEmergencyContactPhone.getText().toString().trim();
        String name = editEmergencyContactName.getText().toString().trim();

        if (!verify(phone, name)) {
            return;
        }
        DialogUtil.showWait(getString(R.string.edit_emergency_contact_dialog));
        // The request carries the received contact's id and any other fields, along with the new
        // name and phone. The contact itself takes them only once the server has, so a failed edit
        // can be sent again.
        // Round-trips through JSON to turn the bean into a field map for postSync.
        Map<String, Object> reqParam = JSONObject.parseObject(GsonUtil.toJsonStr(mEmergencyContact), Map.class);
        reqParam.put("contactName", name);
        reqParam.put("contactPhone", phone);
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            String resp = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/emergency/contact/edit", reqParam, ApiUtils.setTokenHeader(view.getContext()),true);
            JsonResult jsonResult = JsonResult.getInstance(resp);
            if (jsonResult.isSuccess()) {
                mEmergencyContact.setContactName(name);
                mEmergencyContact.setContactPhone(phone);
                // Posted before closing, so the list fragment fetches again and shows the new name
                // and phone.
                EventBus.getDefault().post(true);
                showSuccessDialogAndClose(jsonResult.getMsg());
            } else {
                DialogUtil.showError(jsonResult.getMsg());
            }
        });
    }

    private void delEmergencyContact() {
        DialogUtil.showWait(getString(R.string.delete_emergency_contact_dialog));
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            // The contact id is appended to the path of a GET, so no request map is built; the
            // token header is attached the same way as for an edit.
            String resp = ApiUtils.getSync((Activity) view.getContext(), "/passengerClient/emergency/contact/remove/" + mEmergencyContact.getContactId(), ApiUtils.setTokenHeader(view.getContext()),true);
            JsonResult jsonResult = JsonResult.getInstance(resp);
            if (jsonResult.isSuccess()) {
                EventBus.getDefault().post(true);
                showSuccessDialogAndClose(jsonResult.getMsg());
            } else {
                DialogUtil.showError(jsonResult.getMsg());
            }
        });
    }

    private boolean verify(String phone, String name){
        boolean flag = true;
        String msg = "";
        // Both trimmed values must equal the stored ones to count as unchanged; for example,
        // changing only the name while keeping the phone passes this check.
        if (mEmergencyContact.getContactName().equals(name) && mEmergencyContact.getContactPhone().equals(phone)){
            msg= getString(R.string.emergency_info_not_change);
            flag = false;
        }
        // Checked after the no-change test, so when both fail the self-phone message replaces the
        // no-change one.
        if(phone.equals(ShareUtils.getString(view.getContext(), SysConstants.USER_PHONE))){
            msg = getString(R.string.emergency_phone_not_self);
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
