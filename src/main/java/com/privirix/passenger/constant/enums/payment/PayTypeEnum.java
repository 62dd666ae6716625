/*
 * Lists the ways a payment order can be paid, the wallet at 0 and the outside methods at 1 to 3,
 * with a lookup by code.
 */
package com.privirix.passenger.constant.enums.payment;

import java.util.Arrays;

/**
 * 支付方式（PayOrder.payOrderType）。TopUpActivity 按行号加一取值：微信 1、支付宝 2、MPay 3
 */
public enum PayTypeEnum {

    WALLET("钱包支付", 0),
    WECHAT("微信支付", 1),
    ALI_PAY("支付宝支付", 2),
    MPAY("MPay支付", 3);

    private final Integer value;
    private final String name;

    PayTypeEnum(String name, Integer value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    /** 根据值,获取枚举值 */
    public static PayTypeEnum fromValue(Integer value) {
        // Returns null for a null or unlisted code, so a caller that switches on the result must
        // check it first.
        return Arrays.stream(values()).filter(pte -> pte.getValue().equals(value)).findFirst().orElse(null);
    }
}
