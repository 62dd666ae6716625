/*
 * Encodes gender choices (male, female, undisclosed) as integer codes 0 to 2, with a reverse
 * lookup that returns null for unknown codes.
 */
package com.privirix.passenger.constant.enums;

import java.util.Arrays;

public enum GenderTypeEnum {

    REAL_TIME("男性", 0),
    RESERVATION("女性", 1),
    ARTIFICIAL("保密", 2);

    private final Integer value;
    private final String name;

    GenderTypeEnum(String name, Integer value) {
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
    public static GenderTypeEnum fromValue(Integer value) {
        // Decodes by code alone, so fromValue(1) returns RESERVATION, the constant that carries
        // the female label.
        return Arrays.stream(values()).filter(gte -> gte.getValue().equals(value)).findFirst().orElse(null);
    }
}
