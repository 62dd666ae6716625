/*
 * Stand-in for Tencent TUICallKit's com.tencent.qcloud.tuikit.tuicallkit.TUICallKit; not the SDK.
 * A plain stand-in for the call service: no audio/video call can be made here, so call() answers
 * onError with CALL_UNAVAILABLE (-1, not -1204), on the main looper; the app then dials the number
 * itself. setSelfInfo succeeds.
 */
package com.tencent.qcloud.tuikit.tuicallkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tuikit.TUICommonDefine;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;

/**
 * 音视频通话组件。
 */
public class TUICallKit {
    /** 通话服务不可用 */
    private static final int CALL_UNAVAILABLE = -1;
    private static TUICallKit instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TUICallKit() {
    }

    /** 取得单例 */
    public static synchronized TUICallKit createInstance(Context context) {
        if (instance == null) {
            instance = new TUICallKit();
        }
        return instance;
    }

    /** 设置自己的昵称和头像；callback 可为 null */
    public void setSelfInfo(String nickname, String avatar, TUICommonDefine.Callback callback) {
        if (callback != null) {
            handler.post(callback::onSuccess);
        }
    }

    /** 发起通话；此处无通话服务，总是回调 onError */
    public void call(String userId, TUICallDefine.MediaType mediaType, TUICallDefine.CallParams params,
                     TUICommonDefine.Callback callback) {
        handler.post(() -> callback.onError(CALL_UNAVAILABLE, "call service unavailable"));
    }
}
