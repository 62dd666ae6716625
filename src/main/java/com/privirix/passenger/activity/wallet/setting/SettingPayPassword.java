/*
 * First step of setting a payment password: the user enters six digits in a split input, and the
 * confirm button is enabled only once the input reports a finished entry. On click, the entry is
 * stored under "payPassword" in the arguments Bundle. That Bundle is attached to a new
 * ConfirmSettingPayPassword, which is posted on the default EventBus as a Fragment event, so a
 * host subscribed to such events displays it.
 */
package com.privirix.passenger.activity.wallet.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.al.open.OnInputListener;
import com.al.open.SplitEditTextView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.Objects;

public class SettingPayPassword extends BaseFragment {
    /**
     * 封装活动布局
     */
    private View view;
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
        // extras must be non-null by the time the button is clicked, because the click handler
        // writes into it.
        if(getArguments() != null){
            extras = getArguments();
        }
    }

    /**
     * 封装碎片视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once, but initView and the click binding still run on every
        // onCreateView.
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
        // 初始化支付密码输入框
        payPasswordEdit =  view.findViewById(R.id.pay_password_code);
        // 初始化下一步按钮
        nextStepBtn =  view.findViewById(R.id.next_step_btn);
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
            ConfirmSettingPayPassword confirmSettingPayPasswordFragment =  new ConfirmSettingPayPassword();
            // The password is written into the same Bundle instance this fragment received, so the
            // next step gets it together with every value already in it.
            extras.putString("payPassword",payPassword);
            confirmSettingPayPasswordFragment.setArguments(extras);
            // No fragment transaction is made here; the posted fragment is shown only if a
            // registered subscriber handles Fragment events.
            EventBus.getDefault().post(confirmSettingPayPasswordFragment);
        });
    }

    /**
     * @Description 监听输入框
     */
    private void inputPayPasswordCode(){
        payPasswordEdit.setOnInputListener(new OnInputListener() {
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
                // A length below 6 after a finished entry disables the button again. Changes
                // before any finished report are ignored, because the button is already disabled
                // then.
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
