/*
 * Stand-in for Tencent TUICore's com.tencent.qcloud.tuicore.interfaces.TUICallback; not the SDK.
 * Own code written from the app's calls: the result of a sign-in or sign-out.
 */
package com.tencent.qcloud.tuicore.interfaces;

/**
 * 操作结果回调。
 */
public abstract class TUICallback {
    /** 成功 */
    public abstract void onSuccess();

    /** 失败 */
    public abstract void onError(int errorCode, String errorMessage);
}
