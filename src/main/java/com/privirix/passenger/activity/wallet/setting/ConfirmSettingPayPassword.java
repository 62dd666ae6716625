/*
 * Second step of setting a payment password: the user re-enters six digits, and the entry is
 * compared with the first entry stored in the arguments under "payPassword". On a match, the
 * AES-encrypted password and the "userId" argument are posted to the set-pay-password endpoint on
 * a worker thread. The confirm button stays disabled until the split input reports a finished
 * entry, and is disabled again if a finished entry is shortened. On success a timer pops the
 * parent fragment's back stack after two seconds; on failure the server message is shown in an
 * error dialog.
 */
package com.privirix.passenger.activity.wallet.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.al.open.OnInputListener;
import com.al.open.SplitEditTextView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.AesSecretUtil;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmSettingPayPassword extends BaseFragment {
    /**
     * 封装活动布局
     */
    private View view;
    /**
     * 封装活动传递过来的Bundle信息
     */
    private Bundle extras;

    /**
     * 支付密码输入框
     */
    private SplitEditTextView payPasswordEdit;
    /**
     * 下一步按钮
     */
    private QMUIRoundButton nextStepBtn;
    /**
     * 封装生命周期进入方法
     */
    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to hold "payPassword" and "userId", since both are read later
        // in the click handler.
        if (getArguments() != null) {
            extras = getArguments();
        }
    }

    /**
     * 封装碎片视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once and reused, but initView and the click binding run on
        // every call, so views are looked up and listeners set again each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pay_password,container,false);
        }
        initView();
        initPayPasswordCodeBtn();
        return view;
    }

    private String payPassword;
    private void initView() {
        backChildToolbar(view.findViewById(R.id.pay_password_toolbar));
        TextView payPasswordText =  view.findViewById(R.id.pay_password_text);
        payPasswordText.setText(R.string.confirm_pay_password_text);
        /*
         * 初始化支付密码输入框
         * 初始化下一步按钮
         */
        payPasswordEdit =  view.findViewById(R.id.pay_password_code);
        nextStepBtn =  view.findViewById(R.id.next_step_btn);
        nextStepBtn.setText(getString(R.string.confirm));
        // 键盘唤起
        CommonUtils.openKeyBoard((Activity) view.getContext(),payPasswordEdit,InputType.TYPE_CLASS_PHONE);
        // 禁用按钮
        CommonUtils.setBtnEnabled((Activity) view.getContext(),false,nextStepBtn);
        // 监听输入框
        inputPayPasswordCode();
    }

    /**
     * @Description 点击按钮
     */
    private void initPayPasswordCodeBtn(){
        nextStepBtn.setOnClickListener(view1 -> {
            payPassword =  Objects.requireNonNull(payPasswordEdit.getText()).toString();
            // This is a plain string comparison with the first entry. For example, a first entry
            // of 123456 and a second of 123465 differ, so the error dialog shows and nothing is
            // sent.
            if(!extras.getString("payPassword").equals(payPassword)){
                // 判断两次输入的密码是否一致
                DialogUtil.showError(getString(R.string.password_error_dialog_six));
                return;
            }

            // The request runs on a pooled background thread because postSync hands its response
            // straight back to this code, which reads it at once.
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                // The request body holds userId copied from the arguments and paymentPassword as
                // AesSecretUtil ciphertext, so the plain digits are not placed in the map.
                Map<String,Object> paraMap =  new HashMap<>();
                // 设置用户id
                paraMap.put("userId", extras.getString("userId"));
                // 支付密码加密后传输
                String encryption = AesSecretUtil.encrypt(payPassword);
                paraMap.put("paymentPassword",encryption);

                JsonResult postJsonResult =  JsonResult.getInstance(ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/user/wallet/client/setPayPassword", paraMap, ApiUtils.setTokenHeader(view.getContext()),true));

                if(postJsonResult.isSuccess()){
                    DialogUtil.showSuccess(getString(R.string.set_success));
                    // 使用定时器延时2秒后返回上一层页面
                    Timer timer = new Timer();
                    // The one-shot task pops the back stack of the manager holding the parent
                    // fragment, then cancels its own Timer so the timer thread ends after the
                    // single run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getParentFragment().getParentFragmentManager().popBackStack();
                            timer.cancel();
                        }
                    },2000);
                }else {
                    // The localized failure text is followed directly by the server message, with
                    // no separator.
                    DialogUtil.showError(getString(R.string.set_fail)+ postJsonResult.getMsg());
                }
            });

        });
    }

    /**
     * @Description 监听输入框,当用户输入六位时弹起解冻按钮
     */
    private void inputPayPasswordCode(){
        payPasswordEdit.setOnInputListener(new OnInputListener() {
            // inputFinished records that a complete entry was reported, so the button is disabled
            // again only after a finished entry loses characters.
            boolean inputFinished =  false;
            @Override
            public void onInputFinished(String content) {
                System.out.println("监听输入完成");
                // 监听输入完成
                inputFinished = true;
                // 提交按钮解冻
                CommonUtils.setBtnEnabled((Activity)view.getContext(),true,nextStepBtn);
            }

            @Override
            public void onInputChanged(String text) {
                System.out.println("监听输入改变");
                // For example, six digits reported as finished enable the button. Deleting one
                // gives length 5, so the flag resets and the button stays disabled until the next
                // finished report.
                if(inputFinished && text.length() < 6){
                    // 当输入改变，之前的监听已经失效时
                    inputFinished = false;
                    // 提交按钮禁用
                    CommonUtils.setBtnEnabled((Activity)view.getContext(),false,nextStepBtn);
                }
            }
        });
    }
}
