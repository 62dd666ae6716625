/*
 * Lists the payment channels an order can carry, each a display name plus the channel string
 * stored on the order.
 */
package com.privirix.passenger.constant.enums.payment;

import java.util.Arrays;

/**
 * 工行聚合支付渠道，值为订单 orderIcbcPayChannel 中的渠道名
 */
public enum PayChannelEnum {

    // PaymentWays 发起微信H5支付时使用的渠道
    WECHAT_PAY("微信支付", "WechatPayWAP"),
    /**
     * Has the same display name as WECHAT_PAY, so only the value tells the two apart.
     */
    WECHAT_MINI_PAY("微信支付", "WechatPayMini"),
    QR_PAY("扫码支付", "QrCodePay"),
    ALI_PAY("支付宝支付", "AliPayWAP"),
    CASH_PAY("现金支付", "CashPay");

    private final String value;
    private final String name;

    PayChannelEnum(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据值,获取枚举值；未知渠道按现金支付
     */
    public static PayChannelEnum fromValue(String value) {
        // Matching is exact and case-sensitive; an unknown or null name gives CASH_PAY rather than
        // null, so callers need no null check.
        return Arrays.stream(values()).filter(pce -> pce.getValue().equals(value)).findFirst().orElse(CASH_PAY);
    }
}
