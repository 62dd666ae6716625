/*
 * Stand-in for QMUI arch's com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager (no version of
 * com.qmuiteam:arch is served); not the library. A plain stand-in: the app uses no swipe-back
 * fragment or activity, so there is nothing to track.
 */
package com.qmuiteam.qmui.arch;

import android.app.Application;

/**
 * 侧滑返回的 Activity 管理。
 */
public class QMUISwipeBackActivityManager {
    private QMUISwipeBackActivityManager() {
    }

    /** 初始化 */
    public static void init(Application application) {
    }
}
