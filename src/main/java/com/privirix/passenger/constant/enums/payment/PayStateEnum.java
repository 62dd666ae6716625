/*
 * Lists the five states of a payment order with integer codes 0 to 4, each with a display name,
 * and a lookup by code.
 */
package com.privirix.passenger.constant.enums.payment;

import java.util.Arrays;

/**
 * 支付单交易状态（PayOrder.payOrderState）
 */
public enum PayStateEnum {

    AWAIT_LAUNCH("待发起", 0),
    PROCESSING("处理中", 1),
    SUCCESS("成功", 2),
    FAIL("失败", 3),
    CANCEL("已取消", 4);

    private final Integer value;
    private final String name;

    PayStateEnum(String name, Integer value) {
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
    public static PayStateEnum fromValue(Integer value) {
        // A null or unlisted state code gives null; equals on the boxed value never unboxes the
        // argument.
        return Arrays.stream(values()).filter(pse -> pse.getValue().equals(value)).findFirst().orElse(null);
    }
}
