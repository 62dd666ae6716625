/*
 * Runs the first step of SMS login. The user picks an area code and types a phone number, and the
 * send button is enabled only while the field holds text. Tapping it checks the number against the
 * current area code, queues a code request on the single-thread pool and at once opens
 * SmsCodeActivity with the phone and area code as extras. The areaCode field starts as "853", is
 * replaced by a saved value or a dialog choice, and is read by both the check and the request.
 */
package com.privirix.passenger.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONObject;
import com.kongzue.dialogx.dialogs.FullScreenDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.components.dialog.area.DialogArea;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class SmsLoginActivity extends BaseActivity {

    private TextView areaCodeText;
    private QMUIRoundButton sendSmsCode;
    /**
     * Default area code; initAreaCode replaces it with a non-blank saved value, and the area
     * dialog replaces it with the chosen value.
     */
    private String areaCode = "853";
    private EditText phoneEditText;
    private DialogArea dialogArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        super.toolbarReturn(R.id.sms_login_toolbar);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppManager.getInstance().removeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Must be assigned before initSendSmsCodeBtn and initPhone, because both use this button.
        sendSmsCode = findViewById(R.id.getSmsCode);

        // 發送短信驗證碼初始化
        initSendSmsCodeBtn();

        // 區號初始化
        areaCodeText = findViewById(R.id.area_code);

        // 區號初始化
        initAreaCode();

        // 短信發送輸入框初始化
        phoneEditText = findViewById(R.id.sms_phone);

        // Focus and phone input type are set before initPhone opens the keyboard on this same
        // field.
        phoneEditText.requestFocus();
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        initPhone();
    }

    /**
     * 發送短信驗證碼 按鈕事件
     */
    private void initSendSmsCodeBtn() {
        // 按鈕事件
        sendSmsCode.setOnClickListener(v -> {
            // 手機號判斷
            boolean val = CommonUtils.verifyPhone(SmsLoginActivity.this, phoneEditText, areaCode);

            // verifyPhone gets the current areaCode, so the check follows whatever area the user
            // last picked; a false result sends nothing.
            if (val) {
                noteLogin();
            }
        });
    }

    /**
     * 区号
     */
    private void initAreaCode() {
        dialogArea = new DialogArea(SmsLoginActivity.this);

        dialogArea = new DialogArea(SmsLoginActivity.this);
        // 区号默认
        String area = ShareUtils.getString(SmsLoginActivity.this, SysConstants.AREA_CODE);

        // A blank or missing saved value keeps the default, so the label reads the prefix followed
        // by 853.
        if (StringUtils.isNotBlank(area)) {
            areaCode = area;
        }

        areaCodeText.setText(String.format("%s%s", SysConstants.area_code_prefix, areaCode));
        areaCodeText.setOnClickListener(v -> {

            // The wait dialog shown here is closed in loadDataSuccess once the area list has
            // loaded.
            DialogUtil.showWait(getString(R.string.load_data));

            dialogArea.dialog(new DialogArea.AreaEvent() {
                @Override
                public void handleEvent(FullScreenDialog baseDialog, View v) {

                    // The chosen code is read back from dialogArea, and the field and the label
                    // are updated together.
                    areaCode = dialogArea.getAreaCode();
                    areaCodeText.setText(String.format("%s%s", SysConstants.area_code_prefix, areaCode));
                }

                @Override
                public void loadDataSuccess() {
                    DialogUtil.closeWait();
                }

                @Override
                public void loadDataBefore() {

                }
            });
        });
    }

    /**
     * 手机号初始化
     */
    private void initPhone() {
        // 获取手机号
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // A phoneNumber extra from the caller fills the field in advance and enables the send
        // button.
        if (StrUtil.isNotBlank(phoneNumber)) {
            phoneEditText.setText(phoneNumber);
            CommonUtils.setBtnEnabled(this, true, sendSmsCode);
        }
        // 打开软键盘
        CommonUtils.openKeyBoard(this, phoneEditText, InputType.TYPE_CLASS_PHONE);
        CommonUtils.textChangeListener(this, phoneEditText, sendSmsCode);
        // Sets the starting state from the trimmed text, so a field holding only spaces leaves the
        // button disabled.
        CommonUtils.setBtnEnabled(this, phoneEditText.getText().toString().trim().length() > 0, sendSmsCode);
    }

    /**
     * 进到输入验证码页面
     */
    private void noteLogin() {
        // The phone text is read on the pool thread when the task runs, not when the button is
        // tapped.
        ThreadPoolUnit.getSingleThreadPool().submit(() -> {

            String phone = phoneEditText.getText().toString().trim();

            Map<String, Object> jsonParam = new HashMap<>();
            jsonParam.put("prefix", "passenger:login:");
            jsonParam.put("phone", phone);
            jsonParam.put(SysConstants.AREA_CODE, areaCode);

            JSONObject obj = JSONObject.parseObject(ApiUtils.postSync(SmsLoginActivity.this, "/passengerClient/common/phoneSmsCode", jsonParam, true));
            JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(obj));
            // A failed send only shows an error; the code screen has already been opened by then.
            if (!jsonResult.isSuccess()) {
                DialogUtil.showError(jsonResult.getMsg());
            }
        });

        // Built and started straight after the request is queued, without waiting for its result;
        // the extra keys match the ones SmsCodeActivity reads.
        Intent intent = new Intent();
        intent.putExtra(SysConstants.USER_PHONE, phoneEditText.getText().toString().trim());
        intent.putExtra(SysConstants.AREA_CODE, areaCode);

        intent.setClass(this, SmsCodeActivity.class);
        startActivity(intent);
    }
}
