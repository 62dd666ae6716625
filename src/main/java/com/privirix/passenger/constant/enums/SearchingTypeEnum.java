/*
 * Marks whether a place search targets the trip's start or end point, keyed by the strings
 * "start_point" and "end_point".
 */
package com.privirix.passenger.constant.enums;

import java.util.Arrays;

public enum SearchingTypeEnum {

    START_POINT("起点", "start_point"),
    END_POINT("终点", "end_point");

    private final String name;
    private final String value;

    SearchingTypeEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static SearchingTypeEnum fromValue(String value) {
        // Exact, case-sensitive string match, so "START_POINT" or null returns null.
        return Arrays.stream(values()).filter(ste -> ste.getValue().equals(value)).findFirst().orElse(null);
    }
}
