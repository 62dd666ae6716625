/*
 * Shows the chosen top-up amount, opens the keyboard on a split password field, and checks the
 * entered payment password with the server once the field reports a complete code. The arguments
 * "faceValue" and "userId" are read in onCreate, and the view code displays and sends them
 * afterwards. The check runs on a single-thread pool and posts the AES-encrypted code together
 * with the user id. On success it posts the Integer 200 on the default EventBus, which
 * TopUpActivity.payment handles, and dismisses the dialog; on failure it shows the server message.
 */
package com.privirix.passenger.activity.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.al.open.OnInputListener;
import com.al.open.SplitEditTextView;
import com.privirix.passenger.R;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.AesSecretUtil;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值支付密码输入弹窗
 */
public class PayPasswordDialog extends DialogFragment {

    /**
     * Amount text from the "faceValue" argument; it stays null when no arguments were set, and the
     * label then reads "¥null".
     */
    private String faceValue;

    private ImageButton closePayPassword;

    private TextView faceValueText;

    private SplitEditTextView payPasswordEdit;

    private Bundle extras;

    private View view;

    /**
     * Sent as "userId" in the verify request; Bundle.getLong gives 0 when the key is absent.
     */
    private Long userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are copied before super.onCreate, so the fields are set before any view code
        // reads them.
        if (getArguments() != null) {
            extras = getArguments();
            faceValue = extras.getString("faceValue");
            userId = extras.getLong("userId");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, while the listeners are attached again
        // on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dialog_pay_password, container, false);
        }

        // initView must run first because close() and inputPayPasswordCode() use the widgets it
        // looks up.
        initView();
        close();
        inputPayPasswordCode();
        return view;
    }

    private void initView() {
        closePayPassword = view.findViewById(R.id.close_pay_password);
        faceValueText = view.findViewById(R.id.face_value_text);
        faceValueText.setText("¥" + faceValue);
        payPasswordEdit = view.findViewById(R.id.pay_password_code);
        //唤起密码键盘
        CommonUtils.openKeyBoard(scanForActivity(view.getContext()), payPasswordEdit, InputType.TYPE_CLASS_PHONE);
        // A tap outside the window no longer dismisses the dialog, so the user cannot skip it by
        // tapping the background.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        // Widens the dialog window to the full screen width, since the default dialog width is
        // narrower.
        WindowManager.LayoutParams params =getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        //设置背景透明
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        super.onStart();
    }

    private void close() {
        closePayPassword.setOnClickListener(view -> getDialog().dismiss());
    }

    /**
     * Follows the ContextWrapper base-context chain until it reaches an Activity; for example, a
     * theme wrapper around the activity is unwrapped once. It returns null if the chain holds no
     * Activity.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private void inputPayPasswordCode() {
        payPasswordEdit.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(String code) {
                // The blocking postSync call runs on the shared single-thread pool, so it stays
                // off the main thread and runs in order with the other wallet requests.
                ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                    Map<String,Object> map = new HashMap<>();
                    map.put("userId",userId);
                    // The entered code is sent only in AesSecretUtil-encrypted form.
                    map.put("paymentPassword", AesSecretUtil.encrypt(code));
                    JsonResult jsonResult = JsonResult.getInstance(
                            ApiUtils.postSync(
                                    scanForActivity(view.getContext()),
                                    "/passengerClient/user/wallet/client/verifyPayPassword",
                                    map,
                                    ApiUtils.setTokenHeader(scanForActivity(view.getContext())),
                                    true
                            )
                    );
                    if (jsonResult.isSuccess()) {
                        // 200 is the signal TopUpActivity.payment waits for before it completes
                        // the top-up order.
                        EventBus.getDefault().post(200);
                        getDialog().dismiss();
                    } else {
                        DialogUtil.showErrorPopTip(jsonResult.getMsg());
                    }
                });
            }
        });
    }
}
