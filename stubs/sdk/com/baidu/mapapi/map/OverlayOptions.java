/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.OverlayOptions; not the SDK.
 * Own code written from the app's calls: the common base of the overlay builders.
 */
package com.baidu.mapapi.map;

/**
 * 覆盖物选项基类，由 BaiduMap.addOverlay 生成覆盖物。
 */
public abstract class OverlayOptions {
    OverlayOptions() {
    }

    /** 按选项新建覆盖物 */
    abstract Overlay newOverlay();
}
