/*
 * Names the two ways an order's fare is produced, by algorithm (0) or by taximeter (1), with
 * lookup from the integer code.
 */
package com.privirix.passenger.constant.enums.order;

import java.util.Arrays;

public enum OrderFundTypeEnum {

    ARITHMETIC("算法", 0),
    TAXIMETER("计价器", 1);

    private final Integer value;
    private final String name;

    OrderFundTypeEnum(String name, Integer value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public Integer getValue() {
        return value;
    }

    public static OrderFundTypeEnum fromValue(Integer value) {
        // Returns null for any code other than 0 or 1, including null.
        return Arrays.stream(values()).filter(ofte -> ofte.getValue().equals(value)).findFirst().orElse(null);
    }
}
