/*
 * Lists the three outcomes of an order status sync, each a display name plus an integer code, with
 * a reverse lookup from code to constant.
 */
package com.privirix.passenger.constant.enums;

import java.util.Arrays;

/**
 * 订单状态同步的结果码
 */
public enum ErrorStatusEnum {

    SUCCESS("成功", 0),
    // 订单不存在
    ORDER_ERROR("订单信息获取失败", 1),
    // 路线为空
    ROUTE_ERROR("路线获取失败", 2);

    private final Integer value;
    private final String name;

    ErrorStatusEnum(String name, Integer value) {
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
    public static ErrorStatusEnum fromValue(Integer value) {
        // Compares with equals on the boxed value, so a null or unlisted code returns null rather
        // than throwing.
        return Arrays.stream(values()).filter(ese -> ese.getValue().equals(value)).findFirst().orElse(null);
    }
}
