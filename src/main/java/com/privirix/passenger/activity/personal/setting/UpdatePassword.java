/*
 * Lets a signed-in user change the password using an old-password field and a new-password field.
 * initView wires the clear and show/hide buttons and opens the keyboard on the old-password field.
 * It also ties the confirm button's enabled state to the new-password field, sets the toolbar, and
 * then calls updatePassword to attach the submit handler. On confirm, the two trimmed values go
 * through verifyPassword on the main thread. Only if they pass is the request posted on the
 * single-thread pool with the token header, and the response then shows success or the server's
 * message.
 */
package com.privirix.passenger.activity.personal.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.hutool.core.util.StrUtil;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.HashMap;
import java.util.Map;

public class UpdatePassword extends BaseFragment {
    private View view;
    private EditText oldPassword;
    private EditText newPassword;
    private QMUIRoundButton confirmUpdateButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, while initView runs on every onCreateView call,
        // looking up the views and setting the listeners again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_update_password, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        oldPassword = view.findViewById(R.id.old_password); //旧密码
        newPassword = view.findViewById(R.id.new_password); //新密码
        //输入框清空
        ImageButton clearButton = view.findViewById(R.id.password_close);
        ImageButton clearAgainButton = view.findViewById(R.id.password_close_again);
        CommonUtils.clearText(clearButton, oldPassword);
        CommonUtils.clearText(clearAgainButton, newPassword);
        //显示隐藏密码
        ImageButton passwordVisible = view.findViewById(R.id.password_visible);
        ImageButton passwordVisibleAgain = view.findViewById(R.id.password_visible_again);
        CommonUtils.changeVisible(view.getContext(), passwordVisible, oldPassword);
        CommonUtils.changeVisible(view.getContext(), passwordVisibleAgain, newPassword);
        //提交修改
        confirmUpdateButton = view.findViewById(R.id.confirm_update_button);
        //打开键盘
        CommonUtils.openKeyBoard((Activity) view.getContext(), oldPassword, SysConstants.TEXT_PASSWORD);
        //监听输入框改变
        CommonUtils.textChangeListener((Activity) view.getContext(), newPassword, confirmUpdateButton);
        //标题栏
        Toolbar toolbar = view.findViewById(R.id.update_password_toolbar);
        backToolbar(toolbar);
        //更新密码
        updatePassword();
    }

    private void updatePassword() {
        // The confirm button starts enabled only when the trimmed new-password text is non-empty,
        // so a field holding only spaces leaves it disabled.
        CommonUtils.setBtnEnabled((Activity) view.getContext(), newPassword.getText().toString().trim().length() > 0, confirmUpdateButton);
        // Both values are read and trimmed on the main thread at tap time, so leading or trailing
        // spaces never reach the checks or the request.
        confirmUpdateButton.setOnClickListener(v -> {
            //旧密码
            String password = oldPassword.getText().toString().trim();
            //新密码
            String configPassword = newPassword.getText().toString().trim();
            boolean verifyPassword = verifyPassword(password, configPassword);
            if (verifyPassword) {
                Map<String, Object> params = new HashMap<>();
                params.put("password", password);
                params.put("configPassword", configPassword);
                // updateType 1 is sent here with the token header. ResetPassword posts to the same
                // endpoint with updateType 0, a userPhone and no token header.
                params.put("updateType", 1);
                ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                            // The request and the handling of its result both run on the pool
                            // thread. Success calls showSuccessDialogAndClose; failure shows the
                            // message carried in the response.
                            JsonResult instance = JsonResult.getInstance(ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/personal/updatePassword", params, ApiUtils.setTokenHeader(view.getContext()), true));
                            if (instance.isSuccess()) {
                                showSuccessDialogAndClose(getString(R.string.update_success));
                            } else {
                                DialogUtil.showError(instance.getMsg());
                            }
                        }
                );
            }
        });
    }

    /**
     * Checks run in a fixed order, stop at the first failure and show their own error: blank old
     * password, old equal to new, old length outside 8 to 16, then new length outside 8 to 16.
     * Because equality comes before the length checks, old "abc" with new "abc" reports the
     * equality error. A blank new password fails the last check, since its length is 0.
     */
    private boolean verifyPassword(String oldPasswords, String newPasswords) {
        if (StrUtil.isBlank(oldPasswords)) {
            DialogUtil.showError(this.getString(R.string.old_password));
            return false;
        }
        if (oldPasswords.equals(newPasswords)) {
            DialogUtil.showError(this.getString(R.string.password_inconsistency));
            return false;
        }
        if (oldPasswords.length() < 8 || oldPasswords.length() > 16) {
            DialogUtil.showError(this.getString(R.string.password_length));
            return false;
        }
        if (newPasswords.length() < 8 || newPasswords.length() > 16) {
            DialogUtil.showError(this.getString(R.string.password_length));
            return false;
        }
        return true;
    }
}
