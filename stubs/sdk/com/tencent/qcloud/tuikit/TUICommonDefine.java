/*
 * Stand-in for Tencent TUIKit's com.tencent.qcloud.tuikit.TUICommonDefine; not the SDK.
 * Own code written from the app's calls: the callback type of call-kit operations.
 */
package com.tencent.qcloud.tuikit;

/**
 * TUIKit 公共定义。
 */
public class TUICommonDefine {
    private TUICommonDefine() {
    }

    /**
     * 操作结果回调。
     */
    public interface Callback {
        /** 成功 */
        void onSuccess();

        /** 失败 */
        void onError(int errCode, String errMsg);
    }
}
