/*
 * Identifies the app terminal, driver or passenger, by the string code "0" or "1", with a reverse
 * lookup from that code.
 */
package com.privirix.passenger.constant.enums;

import java.util.Arrays;

/**
 * App终端类型
 */
public enum AppTypeEnum {

    MOTORIST("司机端", "0"),
    PASSENGER("乘客端", "1");

    private final String value;
    private final String name;

    AppTypeEnum(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** 根据值,获取枚举值 */
    public static AppTypeEnum fromValue(String value) {
        // Plain string equality, so "00" or " 1" does not match; unknown or null input returns
        // null.
        return Arrays.stream(values()).filter(ate -> ate.getValue().equals(value)).findFirst().orElse(null);
    }
}
