/*
 * Stand-in for Tencent TUICore's com.tencent.qcloud.tuicore.TUILogin; not the SDK.
 * A plain stand-in for the sign-in service: login and logout always succeed, reported through the
 * callback on the main looper. No session exists that could be kicked off or expire, so login
 * listeners are never called.
 */
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

/**
 * TUI 登录。
 */
public class TUILogin {
    private TUILogin() {
    }

    /** 登录，结果在主线程回调 */
    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    /** 退出登录，结果在主线程回调 */
    public static void logout(TUICallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    /** 添加登录状态监听；本替身的会话不会被踢下线或过期，故不回调 */
    public static void addLoginListener(TUILoginListener listener) {
    }
}
