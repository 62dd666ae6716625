/*
 * Tags a party as driver (0) or passenger (1), each with a display name; there is no lookup from
 * code back to constant.
 */
package com.privirix.passenger.constant.im;

/**
 * 用户类型（聊天、支付单），编号同 AppTypeEnum，但值为整数
 */
public enum UserTypeEnum {

    MOTORIST("司机", 0),
    PASSENGER("乘客", 1);

    private final Integer value;
    private final String name;

    UserTypeEnum(String name, Integer value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }
}
