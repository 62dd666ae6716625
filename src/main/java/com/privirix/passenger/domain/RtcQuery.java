package com.privirix.passenger.domain;

/**
 * 腾讯音视频 SDK 配置（配置项 tencent_rtc_query），两项均为 AesSecretUtil 加密文本
 */
public class RtcQuery {

    private String appId;

    private String secretKey;

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
