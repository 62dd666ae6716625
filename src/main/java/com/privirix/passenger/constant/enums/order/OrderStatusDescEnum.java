/*
 * Links each order status code to an Android string resource holding its tip text, using the same
 * codes as OrderStatusEnum. Constants are not declared in code order, because code 6 sits right
 * after code 1. As a result, values() and ordinal() do not follow the numeric codes.
 */
package com.privirix.passenger.constant.enums.order;

import com.privirix.passenger.R;

import java.util.Arrays;

/**
 * 订单状态枚举说明
 */
public enum OrderStatusDescEnum {

    AWAIT(R.string.orderTipsWait, 0),
    SUBMITTED(R.string.orderTipsCome, 1),
    // 出发
    ARRIVE_DEPARTURE(R.string.orderTipsArrive, 6),
    // 已经上客,行程中
    ON_THE_GO(R.string.orderTipsDestination, 2),
    // 抵达
    ON_ARRIVAL(R.string.orderTipsArrived, 3),

    FINISHED(R.string.orderTipsFinished, 4),

    CANCEL(R.string.orderTipsCancel, 5),

    // 待付款
    LAUNCH_FUND(R.string.orderTipsPay, 7),

    // 出发点 预约地点
    DEPART_SUBSCRIBE_PLACE(R.string.orderTipsBookingLocation, 8);


    private final Integer value;
    /**
     * Holds an R.string resource id rather than text, so it must be resolved through Android
     * resources before display.
     */
    private final Integer name;

    OrderStatusDescEnum(Integer name, Integer value) {
        this.value = value;
        this.name = name;
    }

    public Integer getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    public static OrderStatusDescEnum fromValue(Integer value) {
        // Matches by code, so declaration order does not matter; fromValue(6) returns
        // ARRIVE_DEPARTURE and unknown codes return null.
        return Arrays.stream(values()).filter(osde -> osde.getValue().equals(value)).findFirst().orElse(null);
    }
}
