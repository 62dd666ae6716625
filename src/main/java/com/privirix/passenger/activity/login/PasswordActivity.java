/*
 * Lets a new passenger set a password and registers the account. The phone and area code arrive as
 * intent extras under SysConstants.USER_PHONE and SysConstants.AREA_CODE. verifyPassword checks
 * the password locally, and then it is posted with them from a pool task. On success the token and
 * passenger data are stored, Baidu map setup runs on the UI thread and
 * removeAllActivity(MainActivity.class) is called; on failure the server message is shown.
 */
package com.privirix.passenger.activity.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.hutool.core.util.StrUtil;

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
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.HashMap;
import java.util.Map;

public class PasswordActivity extends BaseActivity {
    /**
     * Intent extras kept for the register request, which reads them later on the pool.
     */
    private Bundle extras;
    private EditText password;
    private EditText passwordAgain;
    private QMUIRoundButton confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_landing);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key removes this screen through AppManager instead of the default handling.
            AppManager.getInstance().removeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        extras = getIntent().getExtras();
        password = findViewById(R.id.register_password);
        passwordAgain = findViewById(R.id.register_password_again);
        confirmButton = findViewById(R.id.confirm_button);
        super.toolbarReturn(R.id.password_toolbar);
        CommonUtils.openKeyBoard(this, password, SysConstants.TEXT_PASSWORD);
        CommonUtils.clearText(findViewById(R.id.password_close), password);
        CommonUtils.clearText(findViewById(R.id.password_close_again), passwordAgain);
        CommonUtils.changeVisible(this, findViewById(R.id.password_visible), password);
        CommonUtils.changeVisible(this, findViewById(R.id.password_visible_again), passwordAgain);
        // Only the confirm field is tied to the button; setBtnEnabled in confirmClick sets its
        // starting state.
        CommonUtils.textChangeListener(this, passwordAgain, confirmButton);
        confirmClick();
    }

    private void confirmClick() {
        CommonUtils.setBtnEnabled(this, (passwordAgain.getText().toString().trim().length() > 0), confirmButton);
        //注册
        confirmButton.setOnClickListener(view -> {
            String pwd = password.getText().toString().trim();
            // Trimmed values are checked, so leading or trailing spaces do not count toward the
            // length.
            if (!verifyPassword(pwd, passwordAgain.getText().toString().trim())) return;
            ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                Map<String, Object> map = new HashMap<>();
                map.put(SysConstants.USER_PHONE, extras.getString(SysConstants.USER_PHONE));
                map.put(SysConstants.AREA_CODE, extras.getString(SysConstants.AREA_CODE));
                map.put("password", pwd);
                // passengerSource is sent as 0 on this sign-up path.
                map.put("passengerSource", 0);
                JsonResult jsonResult =
                        JsonResult.getInstance(JSONObject.parseObject(ApiUtils.postSync(this, "/passengerClient/common/passengerRegister", map, new HashMap<>())));
                if (jsonResult.isSuccess()) {
                    // The response data is read as a map. The token and passenger data are stored
                    // as strings, and a missing key becomes the text "null".
                    Map data = JSON.parseObject(String.valueOf(jsonResult.getData()), Map.class);
                    ShareUtils.putString(this, "token", String.valueOf(data.get("access_token")));
                    ShareUtils.putString(this, SysConstants.PASSENGER_DATA, String.valueOf(data.get(SysConstants.PASSENGER_DATA)));
                    runOnUiThread(() -> InitApplication.setBaiduAgreement(this));
                    super.removeAllActivity(MainActivity.class);
                } else {
                    DialogUtil.showErrorPopTip(jsonResult.getMsg());
                }
            });
        });
    }

    /**
     * Checks run in order: the first password is not blank, both passwords are 8 to 16 characters
     * long, and the two are equal. The first failure shows its dialog and returns false. Example:
     * "abcd1234" twice passes; "abc123" fails the length check; "abcd1234" with "abcd1235" fails
     * the equality check.
     */
    private boolean verifyPassword(String password, String passwordAgain) {
        if (StrUtil.isBlank(password)) {
            DialogUtil.showError(getString(R.string.password_error_dialog_one));
            return false;
        } else if (password.length() < 8 || password.length() > 16) {
            DialogUtil.showError(getString(R.string.password_error_dialog_two));
            return false;
        }
        if (passwordAgain.length() < 8 || passwordAgain.length() > 16) {
            DialogUtil.showError(getString(R.string.password_error_dialog_two));
            return false;
        }
        if (!password.equals(passwordAgain)) {
            DialogUtil.showError(getString(R.string.password_error_dialog_three));
            return false;
        }
        return true;
    }

}
