/*
 * Names order-related channels with a label and a value, where values ending in ":PASSENGER:" act
 * as prefixes that getValue(uuid) completes with a uuid.
 */
package com.privirix.passenger.netty.constant;

import java.util.Arrays;

/**
 * <p>
 * order netty 通信类型
 */
public enum OrderNettyTypeEnum {

    // 订单状态
    ORDER_STATUS("订单状态", "ORDER_STATUS:PASSENGER:"),
    // 订单行驶时间
    ORDER_TRAVEL_TIME("订单行驶时间", "ORDER_TRAVEL_TIME"),
    // 订单预约
    ORDER_SUBSCRIBE("订单预约", "ORDER_SUBSCRIBE"),
    // 司乘同显
    ORDER_SIMULTANEOUS("司乘同显", "ORDER_SIMULTANEOUS:PASSENGER:"),
    // 订单-导航偏航
    ORDER_NAVI_YAW("订单-导航偏航", "ORDER_NAVI_YAW:PASSENGER:"),
    // 订单乘客定位
    ORDER_PASSENGER_LOCATION("订单-乘客定位", "ORDER_PASSENGER_LOCATION:PASSENGER:"),
    ;


    /**
     * Matches whole values only: ORDER_STATUS with uuid "42" gives "ORDER_STATUS:PASSENGER:42",
     * for which this returns null.
     */
    public static OrderNettyTypeEnum fromValue(String value) {
        return Arrays.stream(OrderNettyTypeEnum.values()).filter(type -> type.getValue().equals(value)).findFirst().orElse(null);
    }

    OrderNettyTypeEnum(String name, String value) {
        this.value = value;
        this.name = name;
    }

    private final String value;
    private final String name;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Plain concatenation with no separator added, so ORDER_SUBSCRIBE with "42" gives
     * "ORDER_SUBSCRIBE42", and a null uuid appends "null".
     */
    public String getValue(String uuid) {
        return value + uuid;
    }

}
