/*
 * Handles payment of a finished trip order: it reads the order from the launching intent, shows
 * the amount due, loads the passenger's wallet on a background thread and then builds a list of
 * selectable payment methods. The confirm button sends the chosen method to payWay. The WeChat
 * path asks the server to launch a payment and opens a WeChat payment fragment at the returned
 * redirect URL. The wallet path creates a pay order on the server, asks for the pay password in a
 * dialog, and finishes in the EventBus subscriber payment(), which needs mPayOrder from that
 * earlier request. Shared fields carry the order, chosen method and wallet status between these
 * steps.
 */
package com.privirix.passenger.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.payment.WeChatPayment;
import com.privirix.passenger.activity.wallet.PayPasswordDialog;
import com.privirix.passenger.activity.wallet.PaymentSucceeded;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.PayRefTypeEnum;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.order.OrderFundTypeEnum;
import com.privirix.passenger.constant.enums.payment.PayCommodityEnum;
import com.privirix.passenger.constant.enums.payment.PayTypeEnum;
import com.privirix.passenger.constant.enums.payment.WalletStatusEnum;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.PayOrder;
import com.privirix.passenger.domain.UserWallet;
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

import org.apache.commons.lang3.ObjectUtils;

/**
 * Requests run on ThreadPoolUnit pools, and UI work is passed back with runOnUiThread. The wallet
 * flow also depends on an EventBus event posted from outside this class.
 */
public class PaymentWays extends BaseActivity {

    /** 待支付金额*/
    private BigDecimal payPrice;
    /** 指将要支付的关键字*/
    private Integer payType;
    /** 账单实体*/
    private PayOrder mPayOrder;
    /** 用于接收钱包信息*/
    private String balanceText = "0.00";
    /**
     * Holds a WalletStatusEnum value copied from the wallet response. It stays at 0 when the
     * request fails or returns no data, and payWay compares it with NORMAL before allowing a
     * wallet payment.
     */
    private int walletState;
    /** 乘客信息*/
    private PassengerInfo passengerInfo;
    /**
     * Parsed from the "order" intent extra in initOrder. Its id, code and type are reused by all
     * three payment requests below.
     */
    private Order mOrder;
    /** 微信支付接口*/
    private IWXAPI iwxapi;

    /**
     * initOrder has to run before the price text is set, because payPrice is only assigned there.
     * EventBus registration here is undone in onDestroy.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局文件
        super.setContentView(R.layout.activity_payment_ways);
        // 订阅
        EventBus.getDefault().register(this);
        //初始化标题
        super.toolbarReturn(R.id.pay_ways_toolbar);
        // 初始化行程单
        initOrder();
        // 初始化乘客信息
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(this, SysConstants.PASSENGER_DATA),
                PassengerInfo.class);
        // 设置等待支付的金额
        ((TextView) findViewById(R.id.wait_pay_price_text)).setText(String.format("¥%s", payPrice));
        // 请求网络 获取用户钱包余额
        getBalance();
        // 注册微信
        registerToWechat();
        // 初始化确认支付按钮
        initConfirmPay();
    }

    /**
     * 初始化账单
     */
    private void initOrder() {
        // 从intent中获取录入的行程单，反序列化得到行程单实体
        mOrder = GsonUtil.jsonToBean(getIntent().getExtras().getString("order"), Order.class);
        // 判定本次账单中的计价类型，来确定预估价格
        if (mOrder.getOrderFundType().equals(OrderFundTypeEnum.ARITHMETIC.getValue())) {
            // 如果是里程计价
            payPrice = mOrder.getOrderPredictFund().setScale(2);
        } else {
            // 如果是计价器计价
            payPrice = mOrder.getOrderTaximeterFund().setScale(2);
        }
    }

    /**
     * 进行访问网络获取钱包余额
     */
    private void getBalance() {
        // 线程池执行一个后台线程
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            // 显示等待框
            DialogUtil.showWait(getString(R.string.loading_dialog));
            // 准备的参数：用户ID
            Map<String, Object> params = new HashMap<>();
            // passengerInfo must already be loaded, so onCreate reads it before calling
            // getBalance. The id is encrypted with AesSecretUtil before it is sent.
            params.put("userId", AesSecretUtil.encrypt(passengerInfo.getPassengerId().toString()));
            // 发起网络请求
            JsonResult result = JsonResult.getInstance(ApiUtils.postSync(PaymentWays.this,
                    "/passengerClient/user/wallet/client/userWalletDetails", params,
                    ApiUtils.setTokenHeader(PaymentWays.this), true));
            // 判定请求结果
            if (result.isSuccess()) {
                // 获取返回的data，反序列化得到实体
                Map<String, Object> data = JSON.parseObject(result.getDataJson(), Map.class);
                // 判定data中的数据是否为空
                if (ObjectUtils.isNotEmpty(data.get("data"))) {
                    // 反序列化消息中指定字段，得到钱包实体
                    UserWallet wallet = GsonUtil.jsonToBean(data.get("data").toString(),
                            UserWallet.class);
                    // 得到本次钱包余额
                    balanceText = wallet.getUserWalletBalance().setScale(2).toString();
                    // 得到钱包状态
                    walletState = wallet.getUserWalletStatus();
                }
            }
            // 切换到主线程，初始化 payWays 界面；没有钱包数据时微信支付仍可选
            runOnUiThread(this::initPayWays);
        });
    }

    /**
     * 初始化 payWays 界面，使其具备跳转，获取结果等功能
     */
    private void initPayWays() {
        // 单选框数组
        List<RadioButton> radioButtonList = new ArrayList<>();
        // 支付方式，默认只有wechat可以支付
        List<PayTypeEnum> payTypeEnumList = new ArrayList<>();
        // Four lists are built in parallel and matched by index: methods, icons, radio buttons and
        // rows. Adding a method means adding its drawable at the same index, or
        // drawableList.get(i) fails.
        payTypeEnumList.add(PayTypeEnum.WECHAT);

        // 渲染图标
        List<Drawable> drawableList = new ArrayList<>();
        // The icon at index 0 belongs to WECHAT at index 0 of payTypeEnumList.
        drawableList.add(getResources().getDrawable(R.drawable.icon_wechat, null));

        // ListView 赋值
        QMUIGroupListView mGroupListView = findViewById(R.id.pay_ways_list_view);

        // ListItem数组
        List<QMUICommonListItemView> itemList = new ArrayList<>();
        for (int i = 0; i < payTypeEnumList.size(); i++) {
            // 获取枚举中的中文
            String availableName = payTypeEnumList.get(i).getName();
            QMUICommonListItemView item =
                    mGroupListView.createItemView(availableName);
            // 设置图标
            item.setImageDrawable(drawableList.get(i));
            // 设置功能状态
            item.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
            // 添加按钮
            RadioButton btn = new RadioButton(PaymentWays.this);
            // The radio button starts disabled, so the user cannot toggle it directly. Only the
            // row click handler below enables and checks it.
            btn.setEnabled(false);
            item.addAccessoryCustomView(btn);
            radioButtonList.add(btn);
            itemList.add(item);
        }

        QMUIGroupListView.Section section =
                QMUIGroupListView.newSection(PaymentWays.this).setShowSeparator(false)
                        .setUseTitleViewForSectionSpace(false);
        for (int i = 0; i < itemList.size(); i++) {
            // Copies the loop index into a new local because the click lambda can only capture a
            // variable that does not change.
            int finalI = i;
            section.addItemView(itemList.get(i), v -> {
                // Stores the enum's integer value, not the enum itself. The confirm button reads
                // it later and passes it to payWay.
                payType = payTypeEnumList.get(finalI).getValue();
                // 当前按钮被点击后，仅该按钮可用并被选中，其余按钮均不可用且未被选中
                for (int m = 0; m < radioButtonList.size(); m++) {
                    radioButtonList.get(m).setEnabled(m == finalI);
                    radioButtonList.get(m).setChecked(m == finalI);
                }
            });
        }
        // This list is built only after the wallet request has returned, so walletState is set
        // (or stays 0 without wallet data) before any method can be chosen.
        section.addTo(mGroupListView);
        // 关闭等待框
        DialogUtil.closeWait();
    }

    /**
     * 根据用户选择的支付方式跳转至不同支付方式
      * @param payType 用户选择的支付方式
     */
    private void payWay(int payType) {
         // Converts the stored integer back to a PayTypeEnum so the switch can dispatch on it.
         switch (PayTypeEnum.fromValue(payType)) {
             // A wallet payment needs status NORMAL. Any other status that is not UNACTIVATED,
             // FROZEN or DESTROY matches no inner case and shows no message.
             case WALLET:
                 // 判定钱包状态是否处于正常阶段
                 if (walletState == WalletStatusEnum.NORMAL.getValue()) {
                     // 进行钱包支付
                     walletPay();
                 } else {
                     // 根据用户的钱包状态进行提示
                    switch (WalletStatusEnum.fromValue(walletState)) {
                        case UNACTIVATED:
                            // 提示用户钱包未激活
                            DialogUtil.showError(getString(R.string.wallet_pay_error_dialog_one));
                            break;
                        case FROZEN:
                            // 提示用户钱包已冻结
                            DialogUtil.showError(getString(R.string.wallet_pay_error_dialog_two));
                            break;
                        case DESTROY:
                            // 提示用户钱包已销毁
                            DialogUtil.showError(getString(R.string.wallet_pay_error_dialog_three));
                            break;
                    }
                 }
                 break;
             case WECHAT:
                 // The wait dialog appears before the background request starts. launchPay shows a
                 // success or error dialog when the request completes.
                 DialogUtil.showWait(getString(R.string.launch_paying));
                 launchPay("WechatPayWAP");
                 break;
         }
    }

    /**
     * Builds a PayOrder from the order and passenger data. It is serialized with Gson and
     * re-parsed by fastjson into a Map, so the request keys are Gson's field names.
     */
    private void walletPay() {
        PayOrder payOrder = new PayOrder();
        payOrder.setPayOrderAmount(payPrice);
        payOrder.setPayOrderUserId(passengerInfo.getPassengerId());
        payOrder.setPayOrderType(payType);
        payOrder.setPayOrderUserType(UserTypeEnum.PASSENGER.getValue());
        payOrder.setPayOrderRefId(String.valueOf(mOrder.getOrderId()));
        payOrder.setPayOrderRefType(PayRefTypeEnum.TRAVEL_ORDER.getValue());
        // The commodity code is derived as order type plus one. For example, an order type of 1
        // looks up PayCommodityEnum.fromValue(2).
        payOrder.setPayOrderCommodity(PayCommodityEnum.fromValue(mOrder.getOrderType() + 1).getValue());

        Map<String, Object> params = JSON.parseObject(GsonUtil.toJsonStr(payOrder));
        // 发起支付单
        ThreadPoolUnit.getSingleThreadPool().submit(() -> {
            JsonResult result = JsonResult.getInstance(ApiUtils.postSync(
                    PaymentWays.this, "/passengerClient/user/wallet/client/launchTopUpOrder", params,
                    ApiUtils.setTokenHeader(PaymentWays.this), true));
            if (result.isSuccess()) {
                // Saved to a field because payment() later reads its id and amount. The password
                // result is only useful after this request has succeeded.
                mPayOrder = GsonUtil.jsonToBean(result.getDataJson(), PayOrder.class);
                runOnUiThread(() -> {
                    PayPasswordDialog dialog = new PayPasswordDialog();
                    Bundle bundle = new Bundle();
                    // Shows the amount returned by the server, not payPrice.
                    bundle.putString("faceValue", mPayOrder.getPayOrderAmount().setScale(2).toString());
                    bundle.putLong("userId", passengerInfo.getPassengerId());
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "payPasswordDialog");
                });
            } else {
                DialogUtil.showError(getString(R.string.exception_occurred));
                Log.e("发起支付异常：", result.getMsg());
            }
        });
    }

    /**
     * 订阅支付密码校验结果，校验通过后发起钱包支付
     * @param payPassword 支付密码校验结果，200 表示通过
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void payment(Integer payPassword) {
        // Only the result 200 continues to payment. Any other value is ignored. The subscription
        // is sticky, and events are delivered on the main thread.
        if (payPassword == 200) {
            Map<String, Object> params = new HashMap<>();
            // Both ids are AES-encrypted, in the same way as the userId in getBalance.
            params.put("payOrderId", AesSecretUtil.encrypt(mPayOrder.getPayOrderId().toString()));
            params.put("orderId", AesSecretUtil.encrypt(mOrder.getOrderId().toString()));
            ThreadPoolUnit.getSingleThreadPool().submit(() -> {
                JsonResult result = JsonResult.getInstance(ApiUtils.postSync(
                        PaymentWays.this, "/passengerClient/user/wallet/client/paymentOrder", params,
                        ApiUtils.setTokenHeader(PaymentWays.this), true));
                // On success, the order id and the server-side amount are sent to
                // PaymentSucceeded.
                if (result.isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", mOrder.getOrderId());
                    intent.putExtra("faceValue", mPayOrder.getPayOrderAmount().setScale(2).toString());
                    intent.putExtra("type", 1);
                    skipPageWithParams(PaymentSucceeded.class, intent, true);
                } else {
                    DialogUtil.showError(getString(R.string.exception_occurred));
                    Log.e("支付异常:", result.getMsg());
                }
            });
        }
    }

    /**
     * 启动工行支付
     */
    private void launchPay(String channel) {
        // 发起网络请求，请求指定接口
        ThreadPoolUnit.getSingleThreadPool().submit(() -> {
            // 请求参数
            Map<String, Object> params = new HashMap<>();
            // The order id and channel are the only request parameters. The channel comes from
            // payWay, for example "WechatPayWAP".
            params.put("orderId", mOrder.getOrderId());
            // 支付渠道
            params.put("channel", channel);
            // 发起网络请求
            JsonResult result = JsonResult.getInstance(
                    JSONObject.parseObject(ApiUtils.postSync(PaymentWays.this,
                            "/passengerClient/order/client/icbc/launchPay", params,
                            ApiUtils.setTokenHeader(PaymentWays.this), true)));
            if (result.isSuccess()) {
                DialogUtil.showSuccess(getString(R.string.load_finish));

                // 反序列化拿到返回的 Map
                JSONObject resultMap = JSON.parseObject(String.valueOf(result.getData()));
                Map<String, Object> returnObj = JSON.parseObject(String.valueOf(resultMap.get("returnObj")), Map.class);
                // 创建Fragment
                WeChatPayment weChatPayment = new WeChatPayment();
                // 创建Bundle，用于加载数据
                Bundle bundle = new Bundle();
                // The redirect URL, order id and order code are the fragment's arguments. The
                // fragment then replaces the content of pay_ways_view.
                bundle.putString("paymentUrl", String.valueOf(returnObj.get("redirectUrl")));
                bundle.putLong("orderId", mOrder.getOrderId());
                bundle.putString("orderCode", mOrder.getOrderCode());
                weChatPayment.setArguments(bundle);
                replaceFragment(weChatPayment, R.id.pay_ways_view);
            } else {
                DialogUtil.showError(getString(R.string.exception_occurred));
            }
        });
    }

    /**
     * 注册微信
     */
    private void registerToWechat() {
        String wechatAppId = "WECHAT_APP_ID_PLACEHOLDER";
        boolean isDebug = true;
        // Creates the WeChat API handle for the app id. registerApp registers the same id with the
        // SDK during onCreate, so the handle is ready before any payment starts.
        iwxapi = WXAPIFactory.createWXAPI(PaymentWays.this, wechatAppId, isDebug);
        iwxapi.registerApp(wechatAppId);
    }

    /**
     * 初始化确认支付按钮，控制支付，点击跳转至对应支付界面
     */
    private void initConfirmPay() {
        // Clicking confirm before choosing a row leaves payType null. ObjectUtil.isEmpty then
        // treats it as empty, and a prompt is shown instead of a payment.
        Button confirmPayBtn = findViewById(R.id.confirmPayBtn);
        // 给按钮设置点击事件
        confirmPayBtn.setOnClickListener(btnView -> {
            // 判断是否选择了支付方式
            if (ObjectUtil.isEmpty(payType)) {
                DialogUtil.showError(getString(R.string.select_payment_method));
                return;
            }
            payWay(payType);
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so a destroyed activity no longer receives
        // password results.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
