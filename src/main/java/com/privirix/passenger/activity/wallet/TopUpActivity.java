/*
 * Wallet top-up screen with three steps: the user picks an amount from a six-cell grid, picks one
 * of three payment types, and ticks the agreement box. Pressing the button checks these, builds a
 * PayOrder and posts it to the launch endpoint on the single-thread pool. The returned order is
 * kept in mPayOrder, and PayPasswordDialog is then shown on the UI thread. When the dialog posts
 * 200 on EventBus, payment() sends the encrypted order id to the top-up endpoint, posts true and
 * opens PaymentSucceeded. The EventBus registration lasts from onCreate to onDestroy.
 */
package com.privirix.passenger.activity.wallet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson2.JSON;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.PayRefTypeEnum;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.payment.PayCommodityEnum;
import com.privirix.passenger.constant.enums.payment.PayTypeEnum;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.PayOrder;
import com.privirix.passenger.utils.AesSecretUtil;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包充值
 */
public class TopUpActivity extends BaseActivity {

    /**
     * 充值金额数组
     */
    private GridView gridView;

    /**
     * Shares the selected position with the grid click handler, which updates it and then redraws.
     */
    private TopUpItemsAdapter topUpItemsAdapter;

    /**
     * 充值金额
     */
    private int faceValue;

    /**
     * 阅读复选框
     */
    private CheckBox agreement;

    /**
     * 充值按钮
     */
    private QMUIRoundButton topUpBtn;

    /**
     * 充值方式
     */
    private int payType;

    /**
     * 乘客信息
     */
    private PassengerInfo passengerInfo;

    /**
     * 支付订单
     */
    private PayOrder mPayOrder;

    /**
     * Registering first lets the 200 event posted by PayPasswordDialog reach payment() while this
     * screen is alive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注册事件订阅者
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        initView();
        // 选择支付类型
        paymentType();
        // 初始化充值协议勾选项
        initTopUpAgreement();
        // 点击充值
        clickTopUp();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Passenger data is read as JSON from shared preferences; its passenger id is used for the
        // order and for the dialog's userId argument.
        passengerInfo = GsonUtil.jsonToBean(
                ShareUtils.getString(this, SysConstants.PASSENGER_DATA), PassengerInfo.class
        );
        agreement = findViewById(R.id.top_up_agreement);
        topUpBtn = findViewById(R.id.top_up_btn);
        gridView = findViewById(R.id.top_up_gridView);
        topUpItemsAdapter = new TopUpItemsAdapter(this);
        // Grid positions map one to one onto these amounts; tapping position 2 sets faceValue to
        // 300 and highlights that cell.
        final int[] faceValues = new int[]{100,200,300,400,500,600};
        topUpItemsAdapter.setFaceValues(faceValues);
        gridView.setAdapter(topUpItemsAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            faceValue = faceValues[position];
            // setSelection only stores the index, so notifyDataSetChanged is what restyles the
            // cells.
            topUpItemsAdapter.setSelection(position);
            topUpItemsAdapter.notifyDataSetChanged();
        });
        toolbarReturn(R.id.wallet_top_up_toolbar);
    }

    /**
     * 支付类型
     */
    private void paymentType() {
        // The titles, icons and radio buttons are parallel lists that share one index per payment
        // row.
        final List<RadioButton> mRbButtons = new ArrayList<>();
        final List<String> mTitles = new ArrayList<>();
        mTitles.add(getString(R.string.wechat_pay));
        mTitles.add(getString(R.string.ali_pay));
        mTitles.add(getString(R.string.MPay_pay));

        final List<Drawable> mIcon = new ArrayList<>();
        mIcon.add(getResources().getDrawable(R.drawable.icon_wechat,null));
        mIcon.add(getResources().getDrawable(R.drawable.icon_al_pay,null));
        mIcon.add(getResources().getDrawable(R.drawable.icon_mpay,null));

        QMUIGroupListView qmuiGroupListView = findViewById(R.id.top_up_payment_type);

        List<QMUICommonListItemView> itemViewList = new ArrayList<>();

        for (int i = 0; i < mTitles.size(); i++) {
            QMUICommonListItemView qmuiCommonListItemView = qmuiGroupListView.createItemView(mTitles.get(i));
            qmuiCommonListItemView.setImageDrawable(mIcon.get(i));
            qmuiCommonListItemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
            RadioButton mRadioButton = new RadioButton(this);
            // Unselected radios are disabled, and selection is driven by the row click listener
            // rather than by the radio itself.
            mRadioButton.setEnabled(false);
            if (i == 0) {
                mRadioButton.setEnabled(true);
                mRadioButton.setChecked(true);
                // 默认选微信支付
                payType = PayTypeEnum.WECHAT.getValue();
            }
            qmuiCommonListItemView.addAccessoryCustomView(mRadioButton);
            mRbButtons.add(mRadioButton);
            itemViewList.add(qmuiCommonListItemView);
        }

        View.OnClickListener onClickListener;

        final QMUIGroupListView.Section section = new QMUIGroupListView.Section(this)
                .setShowSeparator(false)
                .setUseTitleViewForSectionSpace(false);

        for (int i = 0; i < itemViewList.size(); i++) {
            final int finalI = i;
            onClickListener = view -> {
                // Row index i gives payType i + 1; for example, the third row gives 3.
                payType = finalI + 1;
                System.out.println(finalI);
                // Exactly one radio ends up checked and enabled: the one whose index equals the
                // clicked row.
                for (int j = 0; j < mRbButtons.size(); j++) {
                    mRbButtons.get(j).setEnabled(j == finalI);
                    mRbButtons.get(j).setChecked(j == finalI);
                }
            };
            section.addItemView(itemViewList.get(i), onClickListener);
        }
        section.addTo(qmuiGroupListView);
    }

    /**
     * 充值协议勾选项
     */
    private void initTopUpAgreement() {
        QMUISpanTouchFixTextView privacyAgreement = findViewById(R.id.top_up_agreement_text);
        // Tapping the agreement text toggles the checkbox as well.
        privacyAgreement.setOnClickListener(view -> agreement.setChecked(!agreement.isChecked()));
        privacyAgreement.setMovementMethodDefault();
        privacyAgreement.setText(generateSp(privacyAgreement, getResources().getString(R.string.top_up_agreement)));
    }

    /**
     * 点击充值
     */
    private void clickTopUp() {
        topUpBtn.setOnClickListener(view -> {
            if (!agreement.isChecked()){
                DialogUtil.showError(getString(R.string.top_up_error_dialog_one));
                return;
            }

            // faceValue stays 0 until a grid cell is tapped, so this check blocks a top-up with no
            // amount chosen.
            if (ObjectUtil.isEmpty(faceValue) || faceValue == 0) {
                DialogUtil.showError(getString(R.string.top_up_error_dialog_two));
                return;
            }

            if (ObjectUtil.isEmpty(payType)) {
                DialogUtil.showError(getString(R.string.top_up_error_dialog_three));
                return;
            }
            final PayOrder payOrder = new PayOrder();
            payOrder.setPayOrderAmount(BigDecimal.valueOf(faceValue));
            payOrder.setPayOrderUserId(passengerInfo.getPassengerId());
            payOrder.setPayOrderType(payType);
            payOrder.setPayOrderUserType(UserTypeEnum.PASSENGER.getValue());
            payOrder.setPayOrderRefType(PayRefTypeEnum.TRAVEL_ORDER.getValue());
            payOrder.setPayOrderCommodity(PayCommodityEnum.WALLET_TOP_UP.getValue());
            // The order is serialised with Gson and parsed back into a Map with fastjson, so the
            // request body carries the PayOrder's fields as keys.
            final Map<String, Object> map = JSON.parseObject(GsonUtil.toJsonStr(payOrder));

            // 发起充值订单
            ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                final JsonResult jsonResult = JsonResult.getInstance(
                        ApiUtils.postSync(
                                this,
                                "/passengerClient/user/wallet/client/launchTopUpOrder",
                                map,
                                ApiUtils.setTokenHeader(this), true)
                );
                if (jsonResult.isSuccess()) {
                    // Kept for payment(), which needs the server-assigned order id and amount
                    // after the password check.
                    mPayOrder = GsonUtil.jsonToBean(jsonResult.getDataJson(), PayOrder.class);
                    this.runOnUiThread(() -> {
                        final PayPasswordDialog payPasswordDialog = new PayPasswordDialog();
                        final Bundle bundle = new Bundle();
                        // The amount is formatted to two decimals; for example, 100 becomes
                        // "100.00".
                        bundle.putString("faceValue", mPayOrder.getPayOrderAmount().setScale(2).toString());
                        bundle.putLong("userId", passengerInfo.getPassengerId());
                        payPasswordDialog.setArguments(bundle);
                        payPasswordDialog.show(getSupportFragmentManager(),"payPasswordDialog");
                    });
                } else {
                    // This error path runs on the pool thread, not the UI thread.
                    DialogUtil.showError(jsonResult.getMsg());
                }
            });
        });
    }

    /**
     * 充值条款
     */
    private SpannableString generateSp(TextView textView, String text) {
        // Every occurrence of the agreement title gets its own touchable span. With the title at
        // index 5 and 8 characters long, the span covers [5, 13), and the search continues from
        // 13, so the loop ends once indexOf returns -1.
        final SpannableString sp = new SpannableString(text);
        int start = 0;
        while ((start = text.indexOf("《用户充值协议》", start)) > -1) {
            int end = start + "《用户充值协议》".length();
            sp.setSpan(new QMUITouchableSpan(textView,
                            R.attr.app_skin_span_normal_text_color,
                            R.attr.app_skin_span_pressed_text_color,
                            R.attr.app_skin_span_normal_bg_color,
                            R.attr.app_skin_span_pressed_bg_color) {
                        @Override
                        public void onSpanClick(View widget) {
                            Toast.makeText(TopUpActivity.this, "click" + "《用户充值协议》", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("title","用户充值协议");
                            intent.putExtra("type","user");
                        }
                    }, start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = end;
        }
        return sp;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void payment(Integer event) {
        if (event == 200) {
            Map<String, Object> map = new HashMap<>();
            map.put("payOrderId", AesSecretUtil.encrypt(mPayOrder.getPayOrderId().toString()));
            ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                JsonResult jsonResult = JsonResult.getInstance(
                        ApiUtils.postSync(this, "/passengerClient/user/wallet/client/topUpOrder", map, ApiUtils.setTokenHeader(this),
                                true));
                if (jsonResult.isSuccess()) {
                    // Broadcasts true after the top-up succeeds, before PaymentSucceeded is opened
                    // with only the amount, so that page takes its finish branch.
                    EventBus.getDefault().post(true);
                    Intent intent = new Intent();
                    intent.putExtra("faceValue",mPayOrder.getPayOrderAmount().setScale(2).toString());
                    skipPageWithParams(PaymentSucceeded.class,intent,true);
                } else {
                    DialogUtil.showError(jsonResult.getMsg());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // 注销事件订阅者
        EventBus.getDefault().unregister(this);
        // Unregistering stops a destroyed screen from receiving further events.
        super.onDestroy();
    }

}
