/*
 * Lists the four states of a user wallet with integer codes 0 to 3, each with a display name, and
 * a lookup by code.
 */
package com.privirix.passenger.constant.enums.payment;

import java.util.Arrays;

/**
 * 钱包状态（UserWallet.userWalletStatus）
 */
public enum WalletStatusEnum {

    UNACTIVATED("未激活", 0),
    NORMAL("正常", 1),
    FROZEN("已冻结", 2),
    DESTROY("已销毁", 3);

    private final Integer value;
    private final String name;

    WalletStatusEnum(String name, Integer value) {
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
    public static WalletStatusEnum fromValue(Integer value) {
        // An unknown or null status yields null rather than an exception, so each caller decides
        // what an unlisted status means.
        return Arrays.stream(values()).filter(wse -> wse.getValue().equals(value)).findFirst().orElse(null);
    }
}
