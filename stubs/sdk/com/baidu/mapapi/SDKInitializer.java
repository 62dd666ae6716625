/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer; not the SDK.
 * Own code written from the app's calls: keeps the application context that the map stand-in reads
 * its drawables and assets from. It sends nothing anywhere and converts no coordinates.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * 地图 SDK 初始化。
 */
public final class SDKInitializer {
    private static volatile Context context;

    private SDKInitializer() {
    }

    /**
     * 隐私政策同意状态；本替身不采集也不上传任何信息，同意与否不改变行为。
     */
    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    /**
     * 初始化：记下应用 Context（可重复调用）。
     */
    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /**
     * 坐标类型；本替身各处坐标原样传递，应用统一使用 GCJ02。
     */
    public static void setCoordType(CoordType coordType) {
    }

    /**
     * 替身内部用：initialize 传入的应用 Context，供位图工厂读取资源与 assets。
     *
     * @throws IllegalStateException 尚未调用 initialize 时（与 SDK 一样须先初始化）
     */
    public static Context getContext() {
        Context c = context;
        if (c == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return c;
    }
}
