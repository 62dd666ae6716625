/*
 * Stand-in for Tencent TUICallKit's com.tencent.qcloud.tuikit.tuicallkit.config.OfflinePushInfoConfig; not the SDK.
 * A plain stand-in: there is no push service here.
 */
package com.tencent.qcloud.tuikit.tuicallkit.config;

import android.content.Context;

import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;

/**
 * 离线推送配置。
 */
public class OfflinePushInfoConfig {
    private OfflinePushInfoConfig() {
    }

    /** 生成离线推送信息 */
    public static TUICallDefine.OfflinePushInfo createOfflinePushInfo(Context context) {
        return new TUICallDefine.OfflinePushInfo();
    }
}
