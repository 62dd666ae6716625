/*
 * Stand-in for Tencent TUICore's com.tencent.qcloud.tuicore.interfaces.TUILoginListener; not the SDK.
 * Own code written from the app's calls: the app overrides both methods and calls super.
 */
package com.tencent.qcloud.tuicore.interfaces;

/**
 * 登录状态监听。
 */
public class TUILoginListener {
    /** 被踢下线 */
    public void onKickedOffline() {
    }

    /** 用户签名过期 */
    public void onUserSigExpired() {
    }
}
