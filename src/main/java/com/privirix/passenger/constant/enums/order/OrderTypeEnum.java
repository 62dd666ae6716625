/*
 * Classifies orders as real-time (0), reserved (1) or manually assigned (2), with a reverse lookup
 * from the integer code.
 */
package com.privirix.passenger.constant.enums.order;

import java.util.Arrays;

public enum OrderTypeEnum {

    REAL_TIME("实时", 0),
    RESERVATION("预约", 1),
    ARTIFICIAL("人工指派", 2);

    private final Integer value;
    private final String name;

    OrderTypeEnum(String name, Integer value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * 根据值,获取枚举值
     */
    public static OrderTypeEnum fromValue(Integer value) {
        // Compares with equals on the boxed Integer, so null or an unmatched code gives null and
        // callers should check the result before use.
        return Arrays.stream(values()).filter(ote -> ote.getValue().equals(value)).findFirst().orElse(null);
    }
}
