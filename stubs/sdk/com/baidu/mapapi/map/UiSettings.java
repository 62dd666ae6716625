/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.UiSettings; not the SDK.
 * Own code written from the app's calls: gesture switches read by MapView.
 */
package com.baidu.mapapi.map;

/**
 * 地图手势设置。
 */
public final class UiSettings {
    /** 双击时以中心点放大 */
    volatile boolean enlargeCenterWithDoubleClick;

    UiSettings() {
    }

    /**
     * 双击时是否以地图中心点放大一级。
     */
    public void setEnlargeCenterWithDoubleClickEnable(boolean enable) {
        enlargeCenterWithDoubleClick = enable;
    }

    /**
     * 旋转手势开关；本替身的地图没有旋转手势，地图总是正北朝上。
     */
    public void setRotateGesturesEnabled(boolean enable) {
    }
}
