/*
 * Stand-in for Tencent TUICallEngine's com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine; not the SDK.
 * Own code written from the app's calls: the media type and parameters of a call.
 */
package com.tencent.qcloud.tuikit.tuicallengine;

/**
 * 通话定义。
 */
public class TUICallDefine {
    private TUICallDefine() {
    }

    /**
     * 通话媒体类型。
     */
    public enum MediaType {
        Audio
    }

    /**
     * 通话参数。
     */
    public static class CallParams {
        /** 离线推送信息 */
        public OfflinePushInfo offlinePushInfo;
        /** 呼叫超时，秒 */
        public int timeout;
    }

    /**
     * 离线推送信息。
     */
    public static class OfflinePushInfo {
    }
}
