/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay; not the SDK.
 * Own code written from the app's calls: the common base of markers, polylines and circles kept by BaiduMap.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * 地图覆盖物基类；可在任意线程修改，重绘投递到主线程。
 */
public abstract class Overlay {
    /** 所在地图，加入地图后设置 */
    volatile BaiduMap map;
    /** 绘制层级，大者在上 */
    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * 从地图上移除此覆盖物。
     */
    public void remove() {
        BaiduMap m = map;
        if (m != null) {
            m.removeOverlay(this);
        }
    }

    /** 加入地图时调用 */
    void attach(BaiduMap m) {
        map = m;
    }

    /** 状态变化后请求重绘 */
    void redraw() {
        BaiduMap m = map;
        if (m != null) {
            m.redraw();
        }
    }

    /** 在主线程按投影绘制 */
    abstract void draw(Canvas canvas, Projection projection);
}
