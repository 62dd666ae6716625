/*
 * Shows a three-level service rating for one order, which onCreate decodes from the "orderData"
 * JSON argument. onCreateView binds the views and then takes one of three paths: a missing order
 * shows an error, an order with no score wires the rating and submit clicks, and an order that
 * already has a score only highlights its stored level. Each rating tap resets all three icons
 * through recover and then highlights the chosen one through showEvaluate, so evaluateLevel and
 * the highlighted icon stay in step. Submitting sends the order id and the level to the server on
 * a pooled thread and closes the dialog whatever the outcome.
 */
package com.privirix.passenger.components.dialog.evaluate;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

public class ServiceEvaluateDialog extends DialogFragment {

    private View view;
    private ImageButton badService;
    private TextView badServiceText;
    private ImageButton ordinaryService;
    private TextView ordinaryServiceText;
    private ImageButton satisfactionService;
    private TextView satisfactionServiceText;
    private QMUIRoundButton subServiceEvaluate;
    /**
     * Score sent on submit. The rating buttons set only 1, 3 or 5, and the value stays 1 until one
     * of them is tapped.
     */
    private int evaluateLevel = 1;
    private Order order;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no arguments, order stays null, and onCreateView then reports an error instead
            // of offering ratings.
            order = GsonUtil.jsonToBean(getArguments().getString("orderData"), Order.class);
        }
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field, so a later call to onCreateView reuses the same
        // hierarchy instead of inflating it again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dialog_service_evaluate, container, false);
        }
        // Must run before the branch below, because every branch uses the fields it binds.
        initView();

        if (order == null) {
            DialogUtil.showError(getString(R.string.order_get_fail));
        } else if (order.getOrderEvaluationScore() == null) {
            evaluateClickEvent();
        } else {
            // The stored score goes through the same switch as a tap, so a stored value other than
            // 1, 3 or 5 highlights nothing.
            showEvaluate(order.getOrderEvaluationScore());
        }
        return view;
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        subServiceEvaluate = view.findViewById(R.id.sub_service_evaluate);
        badService = view.findViewById(R.id.bad_service);
        badServiceText = view.findViewById(R.id.bad_service_text);
        ordinaryService = view.findViewById(R.id.ordinary_service);
        ordinaryServiceText = view.findViewById(R.id.ordinary_service_text);
        satisfactionService = view.findViewById(R.id.satisfaction_service);
        satisfactionServiceText = view.findViewById(R.id.satisfaction_service_text);

        // 关闭按钮
        ImageButton closeServiceEvaluate = view.findViewById(R.id.close_service_evaluate);
        // Closes without submitting anything.
        closeServiceEvaluate.setOnClickListener(v -> {
            dismiss();
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void evaluateClickEvent() {
        // 差评点击事件
        badService.setOnClickListener(v -> {
            evaluateLevel = 1;

            // Clearing all three levels first keeps a single icon lit; without it, tapping 1 and
            // then 5 would leave both highlighted.
            recover();
            showEvaluate(evaluateLevel);
        });

        // 一般评价点击事件
        ordinaryService.setOnClickListener(v -> {
            evaluateLevel = 3;

            recover();
            showEvaluate(evaluateLevel);
        });

        // 满意评价点击事件
        satisfactionService.setOnClickListener(v -> {
            evaluateLevel = 5;

            recover();
            showEvaluate(evaluateLevel);
        });

        // 提交评价点击事件
        subServiceEvaluate.setOnClickListener(v -> {
            // The request is synchronous, so it runs on the cached pool to keep it off the UI
            // thread. For order id 42 rated 5, the path ends in /42/5.
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                JsonResult jsonResult = JsonResult.getInstance(ApiUtils.getSync(getActivity(), "/passengerClient/order/client/evaluation/" + order.getOrderId() + "/" + evaluateLevel, ApiUtils.setTokenHeader(getActivity()), true));
                // Success and failure both close the dialog; they differ only in the tip shown,
                // and the failure tip carries the server's message.
                if (jsonResult.isSuccess()) {
                    DialogUtil.showSuccessPopTip("感谢您的评价!");
                    dismiss();
                } else {
                    DialogUtil.showErrorPopTip(jsonResult.getMsg());
                    dismiss();
                }
            });
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void recover () {
        // Puts back the plain icons and gray labels for all three levels, then enables the submit
        // button. Each rating tap runs this.
        badService.setImageDrawable(getResources().getDrawable(R.drawable.disappointing, null));
        badServiceText.setTextColor(getResources().getColor(R.color.macao_gray, null));

        ordinaryService.setImageDrawable(getResources().getDrawable(R.drawable.ordinary, null));
        ordinaryServiceText.setTextColor(getResources().getColor(R.color.macao_gray, null));

        satisfactionService.setImageDrawable(getResources().getDrawable(R.drawable.satisfaction, null));
        satisfactionServiceText.setTextColor(getResources().getColor(R.color.macao_gray, null));
        CommonUtils.setBtnEnabled(getActivity(), true, subServiceEvaluate);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showEvaluate (int evaluateLevel) {
        // Highlights one level with its own icon and color: 1 in red, 3 in the warn color, 5 in
        // green. Any other value matches no case and changes nothing.
        switch (evaluateLevel) {
            case 1:
                badService.setImageDrawable(getResources().getDrawable(R.drawable.disappointing_evaluate, null));
                badServiceText.setTextColor(getResources().getColor(R.color.macao_red, null));
                break;
            case 3 :
                ordinaryService.setImageDrawable(getResources().getDrawable(R.drawable.ordinary_evaluate, null));
                ordinaryServiceText.setTextColor(getResources().getColor(R.color.macao_warn, null));
                break;
            case 5:
                satisfactionService.setImageDrawable(getResources().getDrawable(R.drawable.satisfaction_evaluate, null));
                satisfactionServiceText.setTextColor(getResources().getColor(R.color.macao_green, null));
                break;
        }
    }



    @Override
    public void onStart() {
        // Stretches the dialog window to full width and makes the decor background transparent
        // before the base class starts the dialog.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
