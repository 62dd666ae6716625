/*
 * Shows the account-deletion screen, where a confirm button opens a warning dialog. On
 * confirmation it asks the server, on a cached pool thread, to send an SMS code to the stored
 * passenger phone, and then at once swaps in DestroySmsCode with the phone and area code as
 * arguments. The passenger record is read from shared preferences when the view is set up, and
 * both steps use it. The fragment is on the default EventBus from onCreate to onDestroy.
 * replaceFragmentEvenBus subscribes to sticky Fragment events on the main thread and is also
 * called directly from the dialog.
 */
package com.privirix.passenger.activity.personal.destroy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.utils.ApiUtils;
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

/**
 * 销毁账户
 * <p>
 */
public class DestroyAccount extends BaseFragment {

    /**
     * Inflated once and kept, so later onCreateView calls return the same view.
     */
    private View view;

    /**
     * Parsed from the JSON saved under PASSENGER_DATA. Its phone and area code feed both the SMS
     * request and the next fragment's arguments.
     */
    private PassengerInfo passengerInfo;

    private QMUIRoundButton destroyAccountBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes replaceFragmentEvenBus a live subscriber. It is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inflation is skipped on reuse. initView still runs on every call, so the
        // passenger record is read again and the click listener is set again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_destroy_account, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        //复盖标题
        super.backToolbar(view.findViewById(R.id.destroy_account_toolbar));
        destroyAccountBtn = view.findViewById(R.id.confirm_destroy_account_button);
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(view.getContext(), SysConstants.PASSENGER_DATA), PassengerInfo.class);
        destroyAccountClick();
    }

    /**
     * 销毁账户点击方法
     */
    private void destroyAccountClick() {
        destroyAccountBtn.setOnClickListener(b -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.destroy_desc));
            msgDialogContent.setOkBtnContent(getString(R.string.continue_destroy));
            msgDialogContent.setCancelContent(getString(R.string.think_dialog_btn));
            DialogUtil.showMsgDialog(view.getContext(), msgDialogContent, true)
                    .setOkButton((baseDialog, v) -> {
                        //发送手机验证码
                        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                            // postSync waits for the server reply, so the request runs on a pool
                            // thread. The navigation below does not wait for it, so a failed send
                            // only shows an error after the code screen is already open.
                            Map<String, Object> paramMap = new HashMap<>();
                            // DestroySmsCode sends the same prefix for its resend and for the
                            // deletion request.
                            paramMap.put("prefix", "passenger:destroy:account:");
                            paramMap.put("phone", passengerInfo.getPassengerPhone());
                            paramMap.put(SysConstants.AREA_CODE, passengerInfo.getAreaCode());
                            String result = ApiUtils.postSync((Activity) view.getContext(), "/passengerClient/common/phoneSmsCode", paramMap, true);
                            // If parseObject yields null, requireNonNull throws inside the
                            // submitted task rather than on the UI thread.
                            JsonResult jsonResult = JsonResult.getInstance(Objects.requireNonNull(JSONObject.parseObject(result)));
                            if (!jsonResult.isSuccess()) {
                                DialogUtil.showError(jsonResult.getMsg());
                            }
                        });
                        DestroySmsCode destroySmsCode = new DestroySmsCode();
                        Bundle bundle = new Bundle();
                        bundle.putString(SysConstants.USER_PHONE, passengerInfo.getPassengerPhone());
                        // The area code is not stored as a String here, so it is converted.
                        // DestroySmsCode reads it back with getString.
                        bundle.putString(SysConstants.AREA_CODE, passengerInfo.getAreaCode().toString());
                        destroySmsCode.setArguments(bundle);
                        replaceFragmentEvenBus(destroySmsCode);
                        return false;
                    }).setCancelButton((baseDialog, v) -> false);

        });
    }

    /**
     * 切换 fragment
     *
     * @param fragment
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void replaceFragmentEvenBus(Fragment fragment) {
        // Puts the given fragment into the destroy_account_fragment container through
        // BaseFragment's replaceFragmentNotBack.
        replaceFragmentNotBack(fragment, R.id.destroy_account_fragment);
    }

    @Override
    public void onDestroy() {
        // Without this, the bus would keep a reference to the destroyed fragment and still deliver
        // events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
