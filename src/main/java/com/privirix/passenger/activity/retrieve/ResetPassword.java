/*
 * Final retrieval step: after the SMS code is verified, the user enters a new password twice, and
 * the fragment asks the server to reset it for the phone number in its arguments. onCreateView
 * wires the toolbar and the two password fields with their clear and show/hide buttons. It also
 * wires the confirm button, whose enabled state follows the second field. On confirm, the values
 * are checked on the main thread and the request runs on the single-thread pool. On success, the
 * screen goes back after a 1500 ms delay.
 */
package com.privirix.passenger.activity.retrieve;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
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
import java.util.Timer;
import java.util.TimerTask;

public class ResetPassword extends BaseFragment {
    private View view;
    /**
     * The arguments Bundle forwarded by SmsCodeRetrieve. It must hold USER_PHONE, because the
     * confirm handler reads it without a null check on extras.
     */
    private Bundle extras;
    private EditText newPassword;
    private EditText newPasswordAgain;
    private QMUIRoundButton confirmResetButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            extras = this.getArguments();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh view is inflated on every onCreateView call, and each call binds all views and
        // listeners again.
        view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        //设置标题栏
        Toolbar toolbar = view.findViewById(R.id.reset_password_toolbar);
        super.backToolbar(toolbar);
        //密码输入框
        initPassword();
        //密码确认框
        initAgainPassword();
        //重新设置
        initReset();
        return view;
    }

    private void initPassword() {
        newPassword = view.findViewById(R.id.new_password);
        //输入框清空
        ImageButton clearBtn = view.findViewById(R.id.password_close);
        CommonUtils.clearText(clearBtn, newPassword);
        //显示隐藏密码按钮
        ImageButton visible = view.findViewById(R.id.password_visible);
        CommonUtils.changeVisible(view.getContext(), visible, newPassword);
    }

    private void initAgainPassword() {
        //再次输入密码
        newPasswordAgain = view.findViewById(R.id.new_password_again);
        // 确认密码输入框清空
        ImageButton clearBtnAgain = view.findViewById(R.id.password_close_again);
        CommonUtils.clearText(clearBtnAgain, newPasswordAgain);
        //显示隐藏密码按钮
        ImageButton visibleAgain = view.findViewById(R.id.password_visible_again);
        CommonUtils.changeVisible(view.getContext(), visibleAgain, newPasswordAgain);
    }

    private void initReset() {
        confirmResetButton = view.findViewById(R.id.confirm_reset_button);
        CommonUtils.textChangeListener((Activity) view.getContext(), newPasswordAgain, confirmResetButton);
        updatePassword();
    }

    private void updatePassword() {
        // The confirm button starts enabled only when the trimmed confirmation text is non-empty.
        CommonUtils.setBtnEnabled((Activity) view.getContext(), newPasswordAgain.getText().toString().trim().length() > 0, confirmResetButton);
        confirmResetButton.setOnClickListener(v -> {
            DialogUtil.showWait(this.getString(R.string.be_being_reset_password));
            //新密码
            String password = newPassword.getText().toString().trim();
            //确认密码
            String configPassword = newPasswordAgain.getText().toString().trim();
            boolean verifyPassword = verifyPassword(password, configPassword);
            if (!verifyPassword) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("password", password);
            params.put("configPassword", configPassword);
            // userPhone names the account. updateType 0 and the absence of a token header set this
            // request apart from the signed-in change in UpdatePassword, which posts to the same
            // endpoint.
            params.put("userPhone", extras.getString(SysConstants.USER_PHONE));
            params.put("updateType", 0);
            ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                        JsonResult instance = JsonResult.getInstance(ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/personal/updatePassword", params, true));
                        // The wait dialog is dismissed from the pool thread once the response
                        // arrives, before either outcome is shown.
                        DialogUtil.getWaitDialog().doDismiss();
                        if (instance.isSuccess()) {
                            DialogUtil.showSuccess(this.getString(R.string.reset_password_dialog));
                            // A new Timer runs the back navigation 1500 ms later on its own
                            // thread. The task pops the back stack of the manager that holds this
                            // fragment's parent, then cancels the timer so its thread ends.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // 延时后返回上一级页面
                                    getParentFragment().getParentFragmentManager().popBackStack();
                                    timer.cancel();
                                }
                            }, 1500);
                        } else {
                            // Failure shows a fixed reset error string, not the message returned
                            // by the server.
                            DialogUtil.showError(this.getString(R.string.reset_password_error));
                        }
                    }
            );
        });
    }

    /**
     * Stops at the first failing check, in this order: blank first password, first length outside
     * 8 to 16, second length outside 8 to 16, then mismatch. Lengths are inclusive, so 8 and 16
     * pass and 17 fails. "abcd1234" with "abcd12345" passes both length checks and gets the
     * mismatch error.
     */
    private boolean verifyPassword(String password, String passwordAgain) {
        if (StrUtil.isBlank(password)) {
            DialogUtil.showError(this.getString(R.string.password_error_dialog_five));
            return false;
        }
        if (password.length() < 8 || password.length() > 16) {
            DialogUtil.showError(this.getString(R.string.password_error_dialog_two));
            return false;
        }
        if (passwordAgain.length() < 8 || passwordAgain.length() > 16) {
            DialogUtil.showError(this.getString(R.string.password_error_dialog_two));
            return false;
        }
        if (!password.equals(passwordAgain)) {
            DialogUtil.showError(this.getString(R.string.password_error_dialog_six));
            return false;
        }
        return true;
    }
}
