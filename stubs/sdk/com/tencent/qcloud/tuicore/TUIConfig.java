/*
 * Stand-in for Tencent TUICore's com.tencent.qcloud.tuicore.TUIConfig; not the SDK.
 * A plain stand-in for the sign-in service: no profile is kept anywhere.
 */
package com.tencent.qcloud.tuicore;

/**
 * TUI 全局配置。
 */
public class TUIConfig {
    private TUIConfig() {
    }

    /** 设置自己的昵称；本替身没有资料服务，不保存 */
    public static void setSelfNickName(String nickName) {
    }
}
