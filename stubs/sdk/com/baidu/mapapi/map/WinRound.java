/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.WinRound; not the SDK.
 * Own code written from the app's calls: the map window's rectangle in pixels.
 */
package com.baidu.mapapi.map;

/**
 * 地图窗口范围（像素）。
 */
public final class WinRound {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    WinRound(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
