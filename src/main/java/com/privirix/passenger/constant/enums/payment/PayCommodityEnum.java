/*
 * Lists what a payment buys, each a display name plus an integer code, with a reverse lookup from
 * code to constant.
 */
package com.privirix.passenger.constant.enums.payment;

import java.util.Arrays;

/**
 * 支付商品类型。行程类的值为订单类型加一（OrderTypeEnum）
 */
public enum PayCommodityEnum {

    WALLET_TOP_UP("钱包充值", 0),
    REAL_TIME_TRIP("实时行程", 1),
    BOOKING_TIME_TRIP("预约行程", 2),
    ASSIGN_TRIP("指派行程", 3);

    private final Integer value;
    private final String name;

    PayCommodityEnum(String name, Integer value) {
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
    public static PayCommodityEnum fromValue(Integer value) {
        // Compares boxed Integers with equals, so a null or unlisted code returns null instead of
        // throwing, and callers must check for it.
        return Arrays.stream(values()).filter(pce -> pce.getValue().equals(value)).findFirst().orElse(null);
    }
}
