/*
 * Maps each payment reference type to a string key, a display name and an integer value, and looks
 * a type up by key or by value.
 */
package com.privirix.passenger.constant;

import java.util.Arrays;

public enum PayRefTypeEnum {

    TRAVEL_ORDER("TRAVEL_ORDER", "行驶订单", 0),
    SAVINGS("SAVINGS", "储蓄余额", 1),
    ;


    /**
     * key
     */
    private final String key;

    /**
     * value
     */
    private final Integer value;

    /**
     * 名称
     */
    private final String name;

    /**
     * Arguments come in the order key, name, value, which differs from the field order. New
     * constants must follow this argument order.
     */
    PayRefTypeEnum(String key, String name, Integer value) {
        this.key = key;
        this.value = value;
        this.name = name;
    }

    /**
     * Returns null for an unknown or null value, since equals against null is false for every
     * constant. fromKey behaves the same way.
     */
    public static PayRefTypeEnum fromValue(Integer value) {
        return Arrays.stream(PayRefTypeEnum.values())
                     .filter(prte -> prte.getValue().equals(value))
                     .findFirst()
                     .orElse(null);
    }

    public static PayRefTypeEnum fromKey(String key) {
        return Arrays.stream(PayRefTypeEnum.values())
                     .filter(prte -> prte.getKey().equals(key))
                     .findFirst()
                     .orElse(null);
    }


    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }


    public Integer getValue() {
        return value;
    }
}
