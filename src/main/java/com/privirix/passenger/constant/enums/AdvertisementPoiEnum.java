/*
 * Lists promotion placement kinds (carousel, popup, activity, other) under integer codes 0 to 3.
 * Lookup by code returns null for unknown codes, and toList turns each constant into a name/value
 * map in declaration order.
 */
package com.privirix.passenger.constant.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AdvertisementPoiEnum {
    ANNOUNCEMENT_URGENT("轮播推广", 0),
    ANNOUNCEMENT_ROUTINE("弹窗推广", 1),
    ANNOUNCEMENT_ACTIVITY("活动推广", 2),
    ANNOUNCEMENT_UPGRADE("其他推广", 3);

    private final Integer value;
    private final String name;
    AdvertisementPoiEnum(String name, Integer value) {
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
    public static AdvertisementPoiEnum fromValue(Integer value) {
        // Linear scan over the four constants; null or unmatched input gives null.
        return Arrays.stream(values()).filter(ape -> ape.getValue().equals(value)).findFirst().orElse(null);
    }
    /**
     * Returns a fresh list of four maps per call, each with keys "name" and "value".
     */
    public static List<Map<String, Object>> toList() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (AdvertisementPoiEnum item : AdvertisementPoiEnum.values()) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", item.getName());
            map.put("value", item.getValue());
            result.add(map);
        }
        return result;
    }
}
