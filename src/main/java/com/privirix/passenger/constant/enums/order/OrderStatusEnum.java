/*
 * Defines order status codes 0 to 8 with Chinese display labels and a lookup from code. Constants
 * are not declared in code order, since codes 6 and 8 appear among the earlier entries. Because of
 * this, ordinal() and compareTo do not follow the numeric codes.
 */
package com.privirix.passenger.constant.enums.order;

import java.util.Arrays;

/**
 * 订单状态枚举
 */
public enum OrderStatusEnum {

    AWAIT("等待中", 0),
    SUBMITTED("已接单", 1),
    // 待出发
    ARRIVE_DEPARTURE("待出发", 6),

    // 已经上客,行程中
    ON_THE_GO("出行中", 2),

    // 抵达
    ON_ARRIVAL("已到达", 3),

    FINISHED("已关闭", 4),

    CANCEL("已取消", 5),

    // 待付款
    LAUNCH_FUND("待付款", 7),

    // 出发点 预约地点
    DEPART_SUBSCRIBE_PLACE("已出发", 8);


    private final Integer value;
    private final String name;

    OrderStatusEnum(String name, Integer value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    public static OrderStatusEnum fromValue(Integer value) {
        // fromValue(7) returns LAUNCH_FUND, while null or a code above 8 returns null.
        return Arrays.stream(values()).filter(ose -> ose.getValue().equals(value)).findFirst().orElse(null);
    }
}
