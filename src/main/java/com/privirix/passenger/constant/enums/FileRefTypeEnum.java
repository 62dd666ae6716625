/*
 * Enumerates attachment categories, each with a string key equal to its constant name, a display
 * label and a numeric code from 1 to 19. Callers can resolve a category from the code through
 * fromValue or from the key through fromKey. Both scan the constants in declaration order and
 * return null when nothing matches. Two constants share the same display label, so the label
 * cannot serve as a lookup key.
 */
package com.privirix.passenger.constant.enums;

import java.util.Arrays;

public enum FileRefTypeEnum {

    HEAD_PORTRAIT("HEAD_PORTRAIT", "头像", 1L),
    CAR_ADMINISTRATION_CREDENTIALS_PHOTO("CAR_ADMINISTRATION_CREDENTIALS_PHOTO", "车辆行驶证", 2L),
    CAR_PHOTO("CAR_PHOTO", "车辆照片", 3L),
    DRIVER_LICENSE("DRIVER_LICENSE", "驾驶证照片", 4L),
    IDENTITY_JUST_PHOTO("IDENTITY_JUST_PHOTO", "身份证正面照", 5L),
    IDENTITY_BACK_PHOTO("IDENTITY_BACK_PHOTO", "身份证反面照", 6L),

    // 提现结算附件
    EXTRACT_SETTLEMENT_ACCESSORY("EXTRACT_SETTLEMENT_ACCESSORY", "提现结算附件", 7L),

    // 退款附件
    REFUND_ACCESSORY("REFUND_ACCESSORY", "退款附件", 8L),

    // 订单响应机制附件
    ORDER_RESPONSE_MECHANISM_ACCESSORY("ORDER_RESPONSE_MECHANISM_ACCESSORY", "订单响应机制附件", 9L),
    // 公告封面附件
    ANNOUNCEMENT_COVER("ANNOUNCEMENT_COVER", "公告封面附件", 10L),
    // 公告附件
    ANNOUNCEMENT_ATTACHMENT("ANNOUNCEMENT_ATTACHMENT", "公告附件", 11L),
    // 订单响应机制附件
    CONFIG_ORDER_RESPONDER_MECHANISM_ATTACHMENT("CONFIG_ORDER_RESPONDER_MECHANISM_ATTACHMENT", "订单响应机制附件", 12L),
    // 广告附件
    ADVERTISEMENT_ATTACHMENT("ADVERTISEMENT_ATTACHMENT", "广告附件", 13L),
    // 广告封面附件
    ADVERTISEMENT_COVER("ADVERTISEMENT_COVER", "广告封面附件", 14L),
    // 应用中心
    DOWNLOAD_USE_EXE("DOWNLOAD_USE_EXE", "应用中心", 15L),
    // 企业附件
    ENTERPRISE_ATTACHMENT("ENTERPRISE_ATTACHMENT", "企业附件", 16L),
    // 上车点
    ABOARD_CAR_POINT("ABOARD_CAR_POINT", "上车点", 17L),
    // 乘客头像
    PASSENGER_AVATAR("PASSENGER_AVATAR", "乘客头像", 18L),
    // 出租车工作证
    TAXI_CREDENTIALS("TAXI_CREDENTIALS", "出租车工作证", 19L);

    /**
     * Holds the same text as name() for every constant, so fromKey("CAR_PHOTO") and
     * valueOf("CAR_PHOTO") find the same constant, but fromKey returns null instead of throwing on
     * an unknown key.
     */
    private final String key;

    /**
     * Codes run from 1 to 19 with no gaps and no zero, so fromValue(0L) returns null.
     */
    private final Long value;

    private final String name;

    FileRefTypeEnum(String key, String name, Long value) {
        this.key = key;
        this.value = value;
        this.name = name;
    }

    /**
     * 根据值,获取枚举值
     */
    public static FileRefTypeEnum fromValue(Long value) {
        // Long.equals compares the boxed values, so matching does not depend on object identity;
        // null input yields null.
        return Arrays.stream(values()).filter(frte -> frte.getValue().equals(value)).findFirst().orElse(null);
    }

    /**
     * 根据key,获取枚举值
     */
    public static FileRefTypeEnum fromKey(String key) {
        // Case-sensitive match, so "car_photo" returns null.
        return Arrays.stream(values()).filter(frte -> frte.getKey().equals(key)).findFirst().orElse(null);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Long getValue() {
        return value;
    }
}
