/*
 * First step of password retrieval by phone: the user picks an area code and enters a number. The
 * next-step button then asks the server to send an SMS code and moves on to SmsCodeRetrieve. The
 * fragment stays registered with the default EventBus from onCreate to onDestroy. This lets
 * fragments posted by later steps, such as the ResetPassword that SmsCodeRetrieve posts, be
 * swapped into its retrieve_phone_fragment container. The chosen code travels both in the SMS
 * request and in the next fragment's arguments.
 */
package com.privirix.passenger.activity.retrieve;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSONObject;
import com.kongzue.dialogx.dialogs.FullScreenDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.dialog.area.DialogArea;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class PhoneRetrieve extends BaseFragment {
    private View view;
    private EditText phoneRetrieveText;
    private QMUIRoundButton nextStepBtn;
    private TextView areaCodeText;
    /**
     * Starts as "853". initAreaCode replaces it with a non-blank cached code, and each code picked
     * in the area dialog replaces it again.
     */
    private String defaultAreaCode = "853";
    private DialogArea dialogArea;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_retrieve_phone, container, false);
        //标题栏
        Toolbar toolbar = view.findViewById(R.id.retrieve_phone_toolbar);
        super.backToolbar(toolbar);
        //初始化区号组件
        initAreaCode();
        //初始化手机号码输入框
        initView();
        //下一步按钮
        nextStepClick();
        return view;
    }

    /**
     * 初始化地区区号
     */
    private void initAreaCode() {
        dialogArea = new DialogArea((Activity) view.getContext());
        // 读取区号缓存,没有就是默认区号
        String cacheCode = ShareUtils.getString(view.getContext(), SysConstants.AREA_CODE);
        if (StringUtils.isNotBlank(cacheCode)) {
            defaultAreaCode = cacheCode;
        }
        areaCodeText = view.findViewById(R.id.retrieve_area_code);
        // The label is the area code prefix constant followed by the code, for example the prefix
        // then 853 when nothing is cached.
        areaCodeText.setText(String.format("%s%s", SysConstants.area_code_prefix, defaultAreaCode));
        // A wait dialog opens before the area list loads and is closed in loadDataSuccess.
        // handleEvent copies the selection from dialogArea into defaultAreaCode and refreshes the
        // label.
        areaCodeText.setOnClickListener(v -> {
            //打开等待弹窗
            DialogUtil.showWait(this.getString(R.string.load_data));
            dialogArea.dialog(new DialogArea.AreaEvent() {
                @Override
                public void loadDataBefore() {
                }

                @Override
                public void loadDataSuccess() {
                    //关闭等待弹窗
                    DialogUtil.closeWait();
                }

                @Override
                public void handleEvent(FullScreenDialog dialog, View childView) {
                    //更新选中的区号
                    defaultAreaCode = dialogArea.getAreaCode();
                    areaCodeText.setText(String.format("%s%s", SysConstants.area_code_prefix, defaultAreaCode));
                }
            });
        });
    }

    private void initView() {
        phoneRetrieveText = view.findViewById(R.id.retrieve_phone_text); //手机号码输入框
        nextStepBtn = view.findViewById(R.id.retrieve_phone_next_step); //下一步按钮
        //打开键盘
        CommonUtils.openKeyBoard((Activity) view.getContext(), phoneRetrieveText, InputType.TYPE_CLASS_PHONE);
        CommonUtils.textChangeListener((Activity) view.getContext(), phoneRetrieveText, nextStepBtn);
    }

    private void nextStepClick() {
        // The button's starting state comes from the current text, and a field holding only spaces
        // counts as empty.
        CommonUtils.setBtnEnabled((Activity) view.getContext(), phoneRetrieveText.getText().toString().trim().length() > 0, nextStepBtn);
        // The trimmed number is captured on the main thread, but defaultAreaCode is read inside
        // the task when it runs.
        nextStepBtn.setOnClickListener(v -> {
            //输入的手机号码
            String phoneNumber = phoneRetrieveText.getText().toString().trim();
            //发送短信验证码
            ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                Map<String, Object> params = new HashMap<>();
                // SmsCodeRetrieve sends the same prefix string when it resends or verifies the
                // code.
                params.put("prefix", "passenger:phone:retrieve:");
                params.put("phone", phoneNumber);
                params.put(SysConstants.AREA_CODE, defaultAreaCode);
                // If parseObject returns null, requireNonNull throws inside the task instead of
                // producing a JsonResult. A failed response only shows the server's message.
                JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/phoneSmsCode", params, true))));
                if (!jsonResult.isSuccess()) {
                    DialogUtil.showError(jsonResult.getMsg());
                }
            });
            // Navigation does not wait for the SMS request. The next fragment is created and shown
            // as soon as the task is submitted, carrying the phone and area code under the keys
            // SmsCodeRetrieve reads.
            SmsCodeRetrieve smsCodeRetrieve = new SmsCodeRetrieve();
            Bundle mainRegisterData = new Bundle();
            mainRegisterData.putString(SysConstants.USER_PHONE, phoneNumber);
            mainRegisterData.putString(SysConstants.AREA_CODE, defaultAreaCode);
            smsCodeRetrieve.setArguments(mainRegisterData);
            replaceFragmentEvenBus(smsCodeRetrieve);
        });
    }

    /**
     * Receives any posted Fragment on the main thread, so SmsCodeRetrieve can post from a pool
     * thread and the fragment transaction still runs on the UI thread. It is also called directly
     * for the SMS step.
     */
    @Subscribe(threadMode = ThreadMode.MainThread, sticky = true)
    public void replaceFragmentEvenBus(Fragment fragment) {
        replaceFragmentNotBack(fragment, R.id.retrieve_phone_fragment);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering fragments to this
        // instance after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
