/*
 * Confirms the passenger's current phone as the first step of replacing it, and hosts the rest of
 * the flow. The typed number must equal the stored phone before an SMS code is requested. That
 * request uses the unbind prefix and the area code from the stored passenger data. Each later
 * screen arrives as a Fragment event on the default EventBus, and this fragment stays registered
 * there from onCreate to onDestroy. replaceFragmentEvenBus swaps each posted fragment into the
 * unbind_phone_fragment container, which is how BindingPhone and BindingSmsCode are shown after
 * UnbindSmsCode.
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

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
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
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UnbindPhone extends BaseFragment {
    private View view;
    private EditText unbindPhoneText;
    private QMUIRoundButton nextStepBtn;
    /**
     * Parsed from the stored passenger data in initView; its area code goes into both the code
     * request and the next screen's arguments.
     */
    private PassengerInfo passengerInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered in onCreate so the subscriber can already receive the screens that later
        // steps post.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.fragment_unbind_phone, container, false);
        }
        initView();
        nextStepClick();
        return view;
    }

    private void initView(){
        unbindPhoneText = view.findViewById(R.id.unbind_phone_text);
        TextView phoneText = view.findViewById(R.id.current_phone);
        // The current phone is shown masked and padded with tabs on both sides.
        String currentPhone = "\t\t" + CommonUtils.mobileEncrypt(ShareUtils.getString(view.getContext(), SysConstants.USER_PHONE)) + "\t\t";
        phoneText.setText(currentPhone);
        TextView phoneBtn = view.findViewById(R.id.current_phone_btn);
        phoneBtn.setOnClickListener(v -> {
            // Fills the field with the full stored number, so the user can pass the equality check
            // without typing it.
            unbindPhoneText.setText(ShareUtils.getString(view.getContext(), SysConstants.USER_PHONE));
        });
        nextStepBtn = view.findViewById(R.id.next_step);
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(view.getContext(), SysConstants.PASSENGER_DATA), PassengerInfo.class);
        CommonUtils.openKeyBoard((Activity) view.getContext(), unbindPhoneText, InputType.TYPE_CLASS_PHONE);
        CommonUtils.textChangeListener((Activity) view.getContext(), unbindPhoneText, nextStepBtn);
        backToolbar(view.findViewById(R.id.unbind_phone_toolbar));
    }
    private void nextStepClick(){
        CommonUtils.setBtnEnabled((Activity) view.getContext(), unbindPhoneText.getText().toString().trim().length() > 0, nextStepBtn);
        nextStepBtn.setOnClickListener(v -> {
            String phone = unbindPhoneText.getText().toString().trim();
             // Exact comparison: the input is trimmed but the stored value is not, and the area
             // code is not compared. For example, "12345" against a stored "12345" passes, while
             // "1234" stops here with an error and sends nothing.
             if(!phone.equals(ShareUtils.getString(view.getContext(), SysConstants.USER_PHONE))){
                 DialogUtil.showError(getString(R.string.bind_phone_error_dialog));
                 return;
             }
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                Map<String, Object> params = new HashMap<>();
                params.put("prefix", "passenger:unbind:phone:");
                params.put("phone", phone);
                params.put(SysConstants.AREA_CODE, passengerInfo.getAreaCode());
                String resultStr = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/phoneSmsCode", params, true);
                JsonResult res = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(resultStr)));
                if (!res.isSuccess()) {
                    DialogUtil.showError(res.getMsg());
                }
            });
            Fragment unbindSmsCode = new UnbindSmsCode();
            Bundle extras = new Bundle();
            extras.putString(SysConstants.USER_PHONE, phone);
            // The request map holds the area code object as returned, but the bundle needs a
            // String.
            extras.putString(SysConstants.AREA_CODE, passengerInfo.getAreaCode().toString());
            unbindSmsCode.setArguments(extras);
            // Called directly rather than posted, because this fragment is itself the subscriber.
            replaceFragmentEvenBus(unbindSmsCode);
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void replaceFragmentEvenBus(Fragment fragment){
        // Runs on the main thread, so fragments posted from background pools, such as
        // UnbindSmsCode's, are still swapped in on the UI thread.
        replaceFragmentNotBack(fragment, R.id.unbind_phone_fragment);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops posted fragments from reaching a destroyed host.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
