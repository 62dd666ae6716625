/*
 * Maps announcement source codes 0 to 3 to display labels, with lookup by code and a list form for
 * callers that need plain maps. fromValue scans the constants in declaration order and returns
 * null when no code matches, while toList builds one name/value map per constant.
 */
package com.privirix.passenger.constant.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告模块，公告来源：来源(0，乘客端、1、司机端, 2,商户端 3, 后台管理)
 */
public enum AdvertSourceTypeEnum {
    // 乘客端
    ANNOUNCEMENT_PASSENGER("乘客端公告", 0),

    // 司机端
    ANNOUNCEMENT_MOTORIST("司机端公告", 1),

    // 商户端
    ANNOUNCEMENT_COMMERCIAL_TENANT("商户端公告", 2),

    // 后台管理
    ANNOUNCEMENT_SYSTEM("后台管理", 3);

    private final Integer value;
    private final String name;

    AdvertSourceTypeEnum(String name, Integer value) {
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
    public static AdvertSourceTypeEnum fromValue(Integer value) {
        // Compares with equals on the stored non-null Integer, so a null argument yields null
        // rather than throwing; fromValue(2) returns ANNOUNCEMENT_COMMERCIAL_TENANT.
        return Arrays.stream(values()).filter(ate -> ate.getValue().equals(value)).findFirst().orElse(null);
    }

    /**
     * Builds a new list on each call, in declaration order, so callers may change it without
     * affecting later calls.
     */
    public static List<Map<String, Object>> toList() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (AdvertSourceTypeEnum item : AdvertSourceTypeEnum.values()) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", item.getName());
            map.put("value", item.getValue());
            result.add(map);
        }
        return result;
    }
}
