/*
 * Pairs integer language codes with Locale objects. Code 0 stands for the system locale and codes
 * 1 to 3 stand for fixed locales, and fromValue maps a code back to its constant or to null.
 */
package com.privirix.passenger.constant.enums;

import com.privirix.passenger.utils.CommonUtils;

import java.util.Arrays;
import java.util.Locale;

public enum LanguageEnum {

    /**
     * The locale is read from CommonUtils once, when the enum class initializes, and is not read
     * again if the system locale changes later.
     */
    DEFAULT(CommonUtils.getSystemLocale(),0),
    // 中文-中国
    ZH_R_CN(Locale.SIMPLIFIED_CHINESE, 1),
    // 中文-台湾
    ZH_R_TW(Locale.TRADITIONAL_CHINESE, 2),
    // 英文-美国
    EN_R_US(Locale.US, 3);

    private final Integer value;
    private final Locale name;

    LanguageEnum(Locale name, Integer value) {
        this.value = value;
        this.name = name;
    }

    public Locale getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    /** 根据值,获取枚举值 */
    public static LanguageEnum fromValue(Integer value) {
        // fromValue(3) gives EN_R_US, and an unknown code gives null, so callers that need a
        // fallback must pick DEFAULT themselves.
        return Arrays.stream(values()).filter(le -> le.getValue().equals(value)).findFirst().orElse(null);
    }
}
