/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Stroke; not the SDK.
 * Own code written from the app's calls: an outline width and colour.
 */
package com.baidu.mapapi.map;

/**
 * 边框：宽度（像素）与颜色。
 */
public final class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
